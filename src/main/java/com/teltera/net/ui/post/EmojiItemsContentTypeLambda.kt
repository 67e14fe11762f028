package com.teltera.net.ui.post

/** Maps a row index to the content type computed from the row at that index. */
class EmojiItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; rows with equal types may reuse each other's slots.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
