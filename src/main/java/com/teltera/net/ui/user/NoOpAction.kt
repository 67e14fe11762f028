package com.teltera.net.ui.user

/**
 * Shared callback that does nothing, for places that require an action but need none.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
