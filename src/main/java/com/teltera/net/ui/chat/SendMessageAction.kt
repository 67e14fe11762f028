/*
 * A callable that sends the current draft text to userId through the view model and then empties
 * the draft.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

class SendMessageAction(
    private val viewModel: ChatViewModel,
    private val userId: Long,
    private val messageText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val text = messageText.value
        // Blank or whitespace-only text is not sent and stays in the field.
        if (text.isNotBlank()) {
            viewModel.sendMessage(userId, text)
            messageText.value = ""
        }
    }
}
