/*
 * Renders the post detail overflow menu items: share, favorite toggle, report and, for the post's
 * author, delete. The class owns no state of its own; it writes to holders supplied by the caller
 * (the menu's expanded flag, the share and delete dialog flags, the selected post) and calls the
 * view model, so the caller decides what those dialogs show. The share, favorite and delete items
 * clear expanded before doing their own work, so the menu closes on click.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

internal class PostDetailDropdownMenuContent(
    private val postDetail: State<Post?>,
    private val currentUser: State<User?>,
    private val expanded: MutableState<Boolean>,
    private val showShareDialog: MutableState<Boolean>,
    private val viewModel: PostViewModel,
    private val selectedPost: MutableState<Post?>,
    private val showDeletePostConfirmDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Only the author of the post gets the delete entry
        val isMyPost = postDetail.value != null && currentUser.value?.id == postDetail.value?.authorId
        DropdownMenuItem(
            text = { Text("分享") },
            onClick = { expanded.value = false; showShareDialog.value = true },
            leadingIcon = { Icon(Icons.Filled.Share, null) }
        )
        DropdownMenuItem(
            text = { Text(if (viewModel.isFavorite.collectAsState().value) "取消收藏" else "收藏") },
            onClick = { expanded.value = false; viewModel.toggleFavorite() },
            leadingIcon = { Icon(Icons.Filled.Star, null) }
        )
        DropdownMenuItem(
            text = { Text("举报") },
            onClick = ReportPostAction(viewModel, expanded),
            leadingIcon = { Icon(Icons.Filled.Warning, null) }
        )
        // isMyPost is false while no post is loaded, even if the user id is also null, so the
        // delete entry never shows without a post.
        if (isMyPost) {
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = { expanded.value = false; selectedPost.value = postDetail.value; showDeletePostConfirmDialog.value = true },
                leadingIcon = { Icon(Icons.Filled.Delete, null) }
            )
        }
    }
}
