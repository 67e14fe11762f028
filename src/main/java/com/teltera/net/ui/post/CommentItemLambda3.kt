package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

/** No-op default comment callback of CommentItem. */
internal object CommentItemLambda3 : (Comment) -> Unit {
    /**
     * Holds no state, so every caller can share this one object.
     */
    override fun invoke(comment: Comment) {
    }
}
