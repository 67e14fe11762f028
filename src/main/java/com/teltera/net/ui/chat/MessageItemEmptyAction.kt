/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package com.teltera.net.ui.chat

internal object MessageItemEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
