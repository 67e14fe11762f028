/*
 * Function object that deletes a chat message through deleteMessage, passing the captured view
 * model, conversation userId and context.
 */
package com.teltera.net.ui.chat

import android.content.Context

import com.teltera.net.data.model.ChatMessage

internal class DeleteMessageHandler(
    private val viewModel: ChatViewModel,
    private val userId: Long,
    private val context: Context,
) : (ChatMessage) -> Unit {
    override fun invoke(msg: ChatMessage) {
        deleteMessage(viewModel, userId, context, msg)
    }
}
