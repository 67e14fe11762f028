/*
 * Singleton that accepts any Comment and performs no action when invoked.
 */
package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

// CommentReplyItem 的默认空回调
internal object CommentReplyItemAction3 : (Comment) -> Unit {
    override fun invoke(comment: Comment) {
        
    }
}
