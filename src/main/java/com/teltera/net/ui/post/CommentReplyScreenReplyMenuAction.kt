/*
 * Stores the captured comment as the selection, then opens the reply menu.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.Comment

/**
 * 将选中回复设置为给定父评论，并显示回复菜单
 */
private class CommentReplyScreenReplyMenuAction(
    private val parentComment: Comment,
    private val selectedReply: MutableState<Comment?>,
    private val showReplyMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This overwrites any earlier selection, and repeated calls simply reassign the same
        // values.
        selectedReply.value = parentComment
        showReplyMenu.value = true
    }
}
