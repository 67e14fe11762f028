/*
 * Resets the nested-reply target to null, so SendReply and ReplyPrefixText fall back to the parent
 * comment.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.Comment

internal class ClearReplyingToReply(
        private val replyingToReply: MutableState<Comment?>
) : () -> Unit {
    override fun invoke() {
        replyingToReply.value = null
    }
}
