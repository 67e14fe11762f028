/*
 * Wraps the recall callback and its target chat message into one parameterless function value.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.ChatMessage

internal class MessageItemRecallAction(
    private val onRecallClick: (ChatMessage) -> Unit,
    private val message: ChatMessage,
    private val showActionMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each call clears the flag and calls onRecallClick once, so repeated calls repeat the
        // recall.
        showActionMenu.value = false
        onRecallClick(message)
    }
}
