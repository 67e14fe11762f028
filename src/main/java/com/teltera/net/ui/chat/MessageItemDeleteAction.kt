/*
 * Packages a delete request for one chat message as a function taking no arguments.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.ChatMessage

internal class MessageItemDeleteAction(
    private val onDeleteClick: (ChatMessage) -> Unit,
    private val message: ChatMessage,
    private val showActionMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // If the delete callback reads showActionMenu, it already sees false because of this
        // order.
        showActionMenu.value = false
        onDeleteClick(message)
    }
}
