package com.teltera.net.ui.main

/**
 * A single shared instance that does nothing when invoked.
 */
object NoOpAction9 : () -> Unit {
    override fun invoke() {}
}
