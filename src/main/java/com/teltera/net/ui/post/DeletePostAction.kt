/*
 * Confirm handler for the post delete dialog: it deletes the selected post through the view model,
 * hides the dialog, then leaves the screen through onBack.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.Post

internal class DeletePostAction(
    private val viewModel: PostViewModel,
    private val onBack: () -> Unit,
    private val selectedPost: MutableState<Post?>,
    private val showDeletePostConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // selectedPost must be non-null here, or the assertion throws.
        viewModel.deletePost(selectedPost.value!!.id)
        showDeletePostConfirmDialog.value = false
        onBack()
    }
}
