/*
 * Dismiss handler that writes shared MutableState, so Compose readers of it recompose.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

/**
 * 关闭确认对话框：仅设置对话框显示状态为 false
 */
internal class CommentReplyScreenDismissDialog(
    private val showDeleteReplyConfirmDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteReplyConfirmDialog.value = false
    }
}
