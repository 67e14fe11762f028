package com.teltera.net.ui.post

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

/**
 * Builds the items of the post detail overflow menu. Every item closes the menu by clearing
 * expanded before it runs its action.
 */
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
        val isMyPost = currentUser.value?.id == postDetail.value?.authorId
        DropdownMenuItem(
            text = `ComposableSingletons$PostDetailScreenKt`.`lambda-4`,
            onClick = { expanded.value = false; showShareDialog.value = true },
            leadingIcon = `ComposableSingletons$PostDetailScreenKt`.`lambda-5`
        )
        // Favorite toggles at once through the view model, with no confirm step.
        DropdownMenuItem(
            text = `ComposableSingletons$PostDetailScreenKt`.`lambda-6`,
            onClick = { expanded.value = false; viewModel.toggleFavorite() },
            leadingIcon = `ComposableSingletons$PostDetailScreenKt`.`lambda-7`
        )
        if (isMyPost) {
            // The post is copied into selectedPost before the confirm dialog opens, so the dialog
            // has the post to delete.
            DropdownMenuItem(
                text = `ComposableSingletons$PostDetailScreenKt`.`lambda-8`,
                onClick = { expanded.value = false; selectedPost.value = postDetail.value; showDeletePostConfirmDialog.value = true },
                leadingIcon = `ComposableSingletons$PostDetailScreenKt`.`lambda-9`
            )
        }
    }
}
