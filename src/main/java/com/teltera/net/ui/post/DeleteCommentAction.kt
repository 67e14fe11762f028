/*
 * Confirm handler for the comment delete dialog: asks the view model to delete the selected
 * comment of the given post, then hides the dialog.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.Comment

internal class DeleteCommentAction(
    private val viewModel: PostViewModel,
    private val postId: Long,
    private val selectedComment: MutableState<Comment?>,
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The selected comment must be set before this runs, or the non-null assertion throws.
        viewModel.deleteComment(postId, selectedComment.value!!.id)
        showDeleteConfirmDialog.value = false
    }
}
