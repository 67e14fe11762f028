/*
 * Singleton callback that takes a ChatMessage, discards it and returns Unit.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatMessage

internal object MessageItemMessageCallbackThree : (ChatMessage) -> Unit {
    override fun invoke(it: ChatMessage) = Unit
}
