package com.teltera.net.ui.post

/** Content type function that gives every image item the same (null) type. */
object CommentItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Null for every item puts all images in one shared reuse pool.
     */
    override fun invoke(any: Any?): Nothing? = null
}
