package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

/** No-op default comment callback of CommentItem. */
internal object CommentItemLambda1 : (Comment) -> Unit {
    /**
     * Does nothing, so a caller that omits this callback sees no effect.
     */
    override fun invoke(comment: Comment) {
    }
}
