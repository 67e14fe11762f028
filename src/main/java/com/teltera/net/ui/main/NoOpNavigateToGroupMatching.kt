/*
 * Callback taking no arguments that does nothing and returns Unit.
 */
package com.teltera.net.ui.main

internal object NoOpNavigateToGroupMatching : () -> Unit {
    override operator fun invoke() {
    }
}
