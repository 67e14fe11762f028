/*
 * File-private zero-argument singleton whose invocation has no effect.
 */
package com.teltera.net.ui.post

// 空的点击回调
private object CommentReplyScreenAction10 : () -> Unit {
    override fun invoke() {}
}
