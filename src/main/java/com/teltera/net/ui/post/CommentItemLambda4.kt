package com.teltera.net.ui.post

/** No-op default image click callback of CommentItem. */
internal object CommentItemLambda4 : (String) -> Unit {
    /**
     * The url is ignored, so an image click has no action.
     */
    override fun invoke(url: String) {
    }
}
