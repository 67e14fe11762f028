/*
 * Removes the selected reply through the view model, then hides the confirmation dialog through
 * shared state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.Comment

/**
 * 删除选中回复的回调：调用 ViewModel 删除并关闭对话框
 */
internal class CommentReplyScreenDeleteReply(
    private val viewModel: PostViewModel,
    private val postId: Long,
    private val selectedReply: MutableState<Comment?>,
    private val showDeleteReplyConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // selectedReply must hold a comment here, or the !! operator throws.
        viewModel.deleteComment(postId, selectedReply.value!!.id)
        showDeleteReplyConfirmDialog.value = false
    }
}
