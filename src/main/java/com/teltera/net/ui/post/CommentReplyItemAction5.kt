/*
 * Parameterless singleton function object that returns immediately with no side effects.
 */
package com.teltera.net.ui.post

// CommentReplyItem 的默认空回调
internal object CommentReplyItemAction5 : () -> Unit {
    override fun invoke() {}
}
