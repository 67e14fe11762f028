/*
 * Stateless singleton callback with no parameters; invoking it does nothing.
 */
package com.teltera.net.ui.main

object NoOpNavigateToMyMatching : () -> Unit {
    override fun invoke() {}
}
