package com.teltera.net.ui.user

/**
 * Shared callback that does nothing, for places that require an action but need none.
 *
 * Stateless singleton for an empty () -> Unit callback.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
