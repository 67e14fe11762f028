/*
 * A single shared callback that does nothing, for places that need a handler.
 */
package com.teltera.net.ui.post

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
