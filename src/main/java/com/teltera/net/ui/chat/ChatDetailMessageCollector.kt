/*
 * Reloads one partner's messages each time a related chat message is emitted.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.ChatMessage

import kotlinx.coroutines.flow.FlowCollector

/** Named FlowCollector for messageFlow auto-refresh. */
internal class ChatDetailMessageCollector(
    private val userId: Long,
    private val viewModel: ChatViewModel,
) : FlowCollector<ChatMessage> {
    override suspend fun emit(value: ChatMessage) {
        // Messages sent or received by userId both match, and any other message is dropped without
        // a reload.
        if (value.fromUserId == userId || value.toUserId == userId) {
            viewModel.getMessages(userId)
        }
    }
}
