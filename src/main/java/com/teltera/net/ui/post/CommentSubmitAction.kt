/*
 * Handles the comment send button. It checks the current user, then either asks for real-name
 * verification or posts the typed text and resets the input.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.User

internal class CommentSubmitAction(
    private val viewModel: PostViewModel,
    private val postId: Long,
    private val currentUser: State<User?>,
    private val commentText: MutableState<String>,
    private val showEmojiPicker: MutableState<Boolean>,
    private val showAuthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val currentUserValue = postDetailCurrentUser(currentUser)
        // Only real-name verified users may comment; others get the auth dialog
        val canComment = currentUserValue != null && currentUserValue.realNameVerified
        if (!canComment) {
            postDetailSetShowAuthDialog(showAuthDialog, true)
        } else if (postDetailCommentText(commentText).isNotBlank()) {
            viewModel.addComment(postId, postDetailCommentText(commentText), null, null)
            // The input is cleared and the emoji picker closed right after addComment returns,
            // whatever the outcome of the post.
            postDetailSetCommentText(commentText, "")
            postDetailSetShowEmojiPicker(showEmojiPicker, false)
        }
    }
}
