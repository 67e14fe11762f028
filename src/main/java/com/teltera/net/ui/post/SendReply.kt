/*
 * Handles the send action for a reply. A user who is signed out or not real-name verified gets the
 * auth dialog. A verified user with non-blank text posts through PostViewModel.addComment, always
 * under commentId. The reply targets the nested reply being answered when one is set, and
 * otherwise the parent comment. After a non-blank send attempt, the text is cleared and the emoji
 * picker is closed.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.User

internal class SendReply(
        private val parentComment: Comment?,
        private val currentUser: State<User?>,
        private val replyText: MutableState<String>,
        private val replyingToReply: MutableState<Comment?>,
        private val viewModel: PostViewModel,
        private val postId: Long,
        private val commentId: Long,
        private val showEmojiPicker: MutableState<Boolean>,
        private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (
            currentUser.value?.realNameVerified == true
        ) {
            if (replyText.value.isNotBlank()) {
                // Example: when answering nested reply R by user 7, this gives targetUserId 7 and
                // replyToId R.id; with no nested target, it gives the parent's userId and a null
                // replyToId.
                val targetUserId = (
                        replyingToReply.value ?: parentComment
                        )?.userId
                val replyToId = replyingToReply.value?.id
                if (targetUserId != null) {
                    viewModel.addComment(
                        postId = postId,
                        content = replyText.value,
                        replyTo = commentId,
                        replyToUserId = targetUserId,
                        replyToCommentId = replyToId
                    )
                }
                // Text and picker are reset even when targetUserId is null and nothing was posted.
                replyText.value = ""
                showEmojiPicker.value = false
            }
        } else {
            showAuthDialog.value = true
        }
    }
}
