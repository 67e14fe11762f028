/*
 * Singleton callback that accepts a ChatMessage, ignores it and does nothing.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatMessage

internal object MessageItemMessageCallbackOne : (ChatMessage) -> Unit {
    override fun invoke(it: ChatMessage) = Unit
}
