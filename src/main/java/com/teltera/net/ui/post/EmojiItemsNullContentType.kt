package com.teltera.net.ui.post

/** Content type function that gives every emoji row the same (null) type. */
object EmojiItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Null for every row puts all emoji rows in one shared reuse pool.
     */
    override fun invoke(any: Any?): Nothing? = null
}
