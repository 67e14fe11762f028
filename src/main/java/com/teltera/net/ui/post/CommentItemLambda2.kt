package com.teltera.net.ui.post

import com.teltera.net.data.model.Comment

/** No-op default comment callback of CommentItem. */
internal object CommentItemLambda2 : (Comment) -> Unit {
    /**
     * Ignores the comment and keeps no state, so one shared object suffices.
     */
    override fun invoke(comment: Comment) {
    }
}
