/*
 * Toggles a post's like optimistically: it flips the local liked flag and count first, then asks
 * the view model to like or unlike the post by its id.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.Post

internal class LikeToggleAction(
    private val viewModel: PostViewModel,
    private val localIsLiked: MutableState<Boolean>,
    private val localLikeCount: MutableIntState,
    private val postDetail: State<Post?>
) : Function0<Unit> {
    override fun invoke() {
        // The unlike path clamps the count at zero, so a count of 0 stays 0; postDetail must hold
        // a post here or the !! throws.
        if (localIsLiked.value) { localLikeCount.intValue = maxOf(0, localLikeCount.intValue - 1); localIsLiked.value = false; viewModel.unlikePost(postDetail.value!!.id) }
        else { localLikeCount.intValue += 1; localIsLiked.value = true; viewModel.likePost(postDetail.value!!.id) }
    }
}
