/*
 * Renders one chat message of a lazy list as a bubble, marking it as the user's own when its
 * sender id equals the current user id read from state; the index must lie within the captured
 * list.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.teltera.net.data.model.ChatMessage

@Suppress("FunctionName")
internal class OnlineConsultationItemContent(
    private val items: List<ChatMessage>,
    private val currentUserIdDelegate: State<Long>
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val message = items[index]
        val currentUserId = currentUserIdDelegate.value
        ChatBubble(
            message,
            message.fromUserId == currentUserId
        )
    }
}
