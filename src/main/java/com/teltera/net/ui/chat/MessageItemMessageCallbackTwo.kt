/*
 * Singleton ChatMessage callback with an empty body: the message is ignored.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatMessage

internal object MessageItemMessageCallbackTwo : (ChatMessage) -> Unit {
    override fun invoke(it: ChatMessage) = Unit
}
