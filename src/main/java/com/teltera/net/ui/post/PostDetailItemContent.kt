/*
 * Composes the header item of the post detail list: the post body, then a divider and a heading
 * with the comment count. The post is shown with its like fields replaced by locally held state,
 * and a fresh LikeToggleAction updates that state, so taps show at once. Image clicks go through a
 * FullScreenImageHandler that writes the clicked string into fullScreenImage. postDetail must hold
 * a post whenever this composes.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

internal class PostDetailItemContent(
    private val postDetail: State<Post?>,
    private val localLikeCount: MutableIntState,
    private val localIsLiked: MutableState<Boolean>,
    private val currentUser: State<User?>,
    private val viewModel: PostViewModel,
    private val fullScreenImage: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The post is shown with the locally tracked like state
        PostDetailContent(
            post = postDetail.value!!.copy(likeCount = localLikeCount.intValue, isLiked = localIsLiked.value),
            currentUser = currentUser.value,
            isLiked = localIsLiked.value,
            onLikeToggle = LikeToggleAction(viewModel, localIsLiked, localLikeCount, postDetail),
            onImageClick = remember { FullScreenImageHandler(fullScreenImage) }
        )
        Spacer(modifier = Modifier.height(16.dp))
        Divider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant)
        Spacer(modifier = Modifier.height(16.dp))
        // The count comes from postDetail, not local state, e.g. 3 comments gives "评论 (3)".
        Text(text = "评论 (" + postDetail.value!!.commentCount + ")", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(16.dp))
    }
}
