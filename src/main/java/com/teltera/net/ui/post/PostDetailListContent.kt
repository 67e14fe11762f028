/*
 * Fills the post detail LazyColumn with one header item for the post, followed by either a
 * placeholder or one item per comment. All state is passed in by the caller. Comment rows use
 * CommentItemContent and CommentIdSelector, which both read the same comments state by index. This
 * builder must only run after the post has loaded.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

internal class PostDetailListContent(
    private val postDetail: State<Post?>,
    private val localLikeCount: MutableIntState,
    private val localIsLiked: MutableState<Boolean>,
    private val currentUser: State<User?>,
    private val viewModel: PostViewModel,
    private val fullScreenImage: MutableState<String?>,
    private val comments: State<List<Comment>>,
    private val onViewReplies: (Comment) -> Unit,
    private val selectedComment: MutableState<Comment?>,
    private val showCommentMenu: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Throws if the post state is still null, so callers must not build the list until the
        // post arrives.
        val post = postDetailPost(postDetail)!!
        // Keying the header by post id keeps its item state tied to that post when the comment
        // items change around it.
        val key = post.id
        val contentType = null
        val headerContent = PostDetailItemContent(
            postDetail = postDetail,
            localLikeCount = localLikeCount,
            localIsLiked = localIsLiked,
            currentUser = currentUser,
            viewModel = viewModel,
            fullScreenImage = fullScreenImage,
        )
        lazyColumn.item(key = key, contentType = contentType) { headerContent(this) }

        // The empty check and the size below read the comments during list building; each row
        // reads its own comment again by index later.
        if (postDetailComments(comments).isEmpty()) {
            // Placeholder shown when the post has no comments
            lazyColumn.item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(text = "暂无评论")
                }
            }
        } else {
            val itemsCount = postDetailComments(comments).size
            val commentKey = CommentIdSelector(comments)
            // A single content object serves every row; it picks the comment by index as each row
            // composes.
            val commentContent = CommentItemContent(comments, viewModel, onViewReplies, currentUser, selectedComment, showCommentMenu, fullScreenImage)
            // Rows are keyed by comment id, so remembered row state follows its comment when
            // comments are inserted or reordered; with 3 comments, indexes 0 to 2 map to their
            // ids.
            lazyColumn.items(
                count = itemsCount,
                key = commentKey,
                itemContent = { index -> commentContent(index) }
            )
        }
    }
}
