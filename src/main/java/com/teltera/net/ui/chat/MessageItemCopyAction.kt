/*
 * Binds one chat message to its copy callback as a no-argument function that also clears
 * showActionMenu.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.ChatMessage

internal class MessageItemCopyAction(
    private val onCopyClick: (ChatMessage) -> Unit,
    private val message: ChatMessage,
    private val showActionMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before the callback, so it stays false even if the callback throws.
        showActionMenu.value = false
        onCopyClick(message)
    }
}
