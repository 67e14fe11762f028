/*
 * Menu item handler that starts post deletion by closing the menu, recording the post to delete
 * and opening the confirm dialog that DeletePostAction acts on.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.teltera.net.data.model.Post

private class DeletePostMenuAction(
    private val expanded: MutableState<Boolean>,
    private val postDetail: State<Post?>,
    private val selectedPost: MutableState<Post?>,
    private val showDeletePostConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        // Takes a snapshot of the shown post at click time, which is null if no post detail is
        // loaded.
        selectedPost.value = postDetail.value
        showDeletePostConfirmDialog.value = true
    }
}
