/*
 * Draws one comment row of the post detail list for a given index by reading the comment from the
 * shared comments state and passing it to CommentItem with its callbacks. The menu, image and
 * replies callbacks write into state objects owned by the caller, so the row keeps no state of its
 * own beyond two remembered callbacks.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.User

internal class CommentItemContent(
    private val comments: State<List<Comment>>,
    private val viewModel: PostViewModel,
    private val onViewReplies: (Comment) -> Unit,
    private val currentUser: State<User?>,
    private val selectedComment: MutableState<Comment?>,
    private val showCommentMenu: MutableState<Boolean>,
    private val fullScreenImage: MutableState<String?>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val comment = postDetailComments(comments)[index]
        // The replies and like actions are built again on every recomposition, so the like action
        // always captures the comment's current liked flag.
        val onViewRepliesAction = ViewRepliesAction(viewModel, onViewReplies)
        val likeAction = CommentLikeToggleAction(comment, viewModel)
        val likeState = comment.isLiked
        // A missing like count is shown as 0.
        val likeCountValue = comment.likeCount ?: 0
        val currentUserValue = postDetailCurrentUser(currentUser)
        // remember without keys builds these once per row and keeps the state holders captured at
        // first composition.
        val openMenuAction = remember { CommentMenuOpener(selectedComment, showCommentMenu) }
        val setFullScreenImageAction = remember { FullScreenImageSetter(fullScreenImage) }
        CommentItem(comment, onViewRepliesAction, likeAction, likeState, likeCountValue, currentUserValue, openMenuAction, setFullScreenImageAction)
        // Adds a 12dp gap below every comment row, including the last one.
        Spacer(modifier = Modifier.height(12.dp))
    }
}
