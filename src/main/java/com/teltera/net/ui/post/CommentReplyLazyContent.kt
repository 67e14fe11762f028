/*
 * Builds the lazy-list content for a comment's reply thread: one header item with the parent
 * comment, or a spinner while it is null, then either an empty-state item or one row per reply.
 * The class is itself a function over LazyListScope, so it is passed as the content of a lazy
 * column. It never owns state. Long presses, reply-to taps and like taps write into the
 * MutableStates it was given or call the view model.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.User

/**
 * Every constructor value is held by reference, so writes to selectedReply, showReplyMenu and
 * replyingToReply are visible to whoever supplied them.
 */
internal class CommentReplyLazyContent(
    private val parentComment: Comment?,
    private val selectedReply: MutableState<Comment?>,
    private val showReplyMenu: MutableState<Boolean>,
    private val replies: State<List<Comment>>,
    private val replyingToReply: MutableState<Comment?>,
    private val viewModel: PostViewModel,
    private val currentUser: State<User?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // Null parentComment means the parent is still unknown, so a progress indicator
            // replaces the card.
            if (parentComment != null) {
                Card(
                    modifier = Modifier.fillMaxWidth().combinedClickable(
                        onLongClick = {
                            selectedReply.value = parentComment
                            showReplyMenu.value = true
                        },
                        onClick = {}
                    ),
                    shape = RoundedCornerShape((12).dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                ) {
                    CommentReplyCardContent(parentComment)
                }
            } else {
                Box(modifier = Modifier.fillMaxWidth().padding(0.dp, (32).dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // This spacer is emitted in both branches, keeping a gap below the card or the
            // spinner.
            Spacer(Modifier.height((16).dp))
            // The header shows the reply count in parentheses. With three replies it ends in
            // "(3)".
            if (parentComment != null) {
                Text(
                    text = "\u56DE\u590D (" + replies.value.size + ")",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height((12).dp))
            }
        }
        // The empty check does not depend on parentComment, so the placeholder can appear below
        // the spinner.
        if (replies.value.isEmpty()) {
            lazyColumn.item {
                EmptyRepliesPlaceholder()
            }
        } else {
            lazyColumn.items(replies.value) { reply ->
                CommentReplyItem(
                    reply = reply,
                    parentCommentUserName = parentComment?.userName,
                    onReplyToClick = { replyingToReply.value = it },
                    onLikeClick = {
                        if (reply.isLiked) viewModel.unlikeComment(reply.id)
                        else viewModel.likeComment(reply.id)
                    },
                    isLiked = reply.isLiked,
                    likeCount = reply.likeCount ?: 0,
                    currentUser = currentUser.value,
                    onLongPress = {
                        selectedReply.value = it
                        showReplyMenu.value = true
                    }
                )
                Spacer(Modifier.height((12).dp))
            }
        }
    }
}
