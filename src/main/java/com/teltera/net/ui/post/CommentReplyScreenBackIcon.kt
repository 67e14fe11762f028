/*
 * Composable function object that draws an icon button and forwards each click to the callback it
 * was constructed with.
 */
package com.teltera.net.ui.post

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 返回按钮图标：点击时调用传入的返回回调
 */
internal class CommentReplyScreenBackIcon(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) { SafeIcons.Back() }
    }
}
