/*
 * Shared singleton action that does nothing when invoked, for use as a placeholder callback.
 */
package com.teltera.net.ui.auth

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
