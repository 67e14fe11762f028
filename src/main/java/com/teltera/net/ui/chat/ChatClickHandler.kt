/*
 * Turns a User click into the chat-navigation callback, passing only the user's id.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.User

internal class ChatClickHandler(
    private val onNavigateToChat: (userId: Long) -> Unit
) : (User) -> Unit {
    override fun invoke(user: User) {
        onNavigateToChat(user.id)
    }
}
