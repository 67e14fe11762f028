/*
 * Adds the overflow button to the post detail top bar and hosts its dropdown menu. The menu's open
 * flag lives here, and the items in PostDetailDropdownMenuContent receive it so they can close the
 * menu. The caller's dialog flags, selected post and view model pass straight through to those
 * items.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

internal class PostDetailTopBarActions(
    private val postDetail: State<Post?>,
    private val currentUser: State<User?>,
    private val showShareDialog: MutableState<Boolean>,
    private val viewModel: PostViewModel,
    private val selectedPost: MutableState<Post?>,
    private val showDeletePostConfirmDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Box {
            // Remembered inside the Box, so the menu opens closed and keeps its open flag across
            // recompositions.
            val expanded = remember { mutableStateOf(false) }
            IconButton(
                onClick = { expanded.value = true },
                content = { Icon(Icons.Filled.MoreVert, "更多") }
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false },
                content = { PostDetailDropdownMenuContent(postDetail, currentUser, expanded, showShareDialog, viewModel, selectedPost, showDeletePostConfirmDialog)(this) }
            )
        }
    }
}
