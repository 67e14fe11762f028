/*
 * Zero-argument singleton whose invocation returns immediately without changing any state.
 */
package com.teltera.net.ui.post

// CommentReplyScreen 的默认空回调
internal object CommentReplyScreenAction1 : () -> Unit {
    override fun invoke() {}
}
