package com.teltera.net.ui.main

/**
 * A single shared instance that does nothing when invoked.
 */
object NoOpAction8 : () -> Unit {
    override fun invoke() {}
}
