/*
 * Zero-argument callback object; calling it has no effect at all.
 */
package com.teltera.net.ui.main

object NoOpNavigateToAuth : () -> Unit {
    override fun invoke() {}
}
