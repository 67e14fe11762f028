package com.teltera.net.ui.post

/** Maps an item index to the content type computed from the item at that index. */
class CommentItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; items with equal types may reuse each other's slots.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
