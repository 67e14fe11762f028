package com.teltera.net.ui.user

/**
 * Stateless singleton for an empty () -> Unit callback.
 */
object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
