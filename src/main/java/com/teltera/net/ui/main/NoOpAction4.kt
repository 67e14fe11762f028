package com.teltera.net.ui.main

/**
 * A single shared instance that does nothing when invoked.
 */
object NoOpAction4 : () -> Unit {
    override fun invoke() {}
}
