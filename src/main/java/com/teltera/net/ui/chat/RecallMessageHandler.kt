/*
 * Function object that recalls a chat message by calling recallMessage with the captured view
 * model.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatMessage

internal class RecallMessageHandler(
    private val viewModel: ChatViewModel,
) : (ChatMessage) -> Unit {
    override fun invoke(msg: ChatMessage) {
        recallMessage(viewModel, msg)
    }
}
