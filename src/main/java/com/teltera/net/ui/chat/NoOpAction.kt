/*
 * File-private singleton action whose invocation does nothing and returns Unit.
 */
package com.teltera.net.ui.chat

private object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
