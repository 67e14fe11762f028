/*
 * Shows the "reply to" label, naming the author of the targeted nested reply when one is set and
 * otherwise the parent comment's author.
 */
package com.teltera.net.ui.post

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.Comment

internal class ReplyPrefixText(
        private val replyingToReply: MutableState<Comment?>,
        private val parentComment: Comment?
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (
                replyingToReply.value != null
            ) {
                "回复 @${replyingToReply.value!!.userName}"
            } else {
                "回复 ${parentComment?.userName}"
            }
        )
    }
}
