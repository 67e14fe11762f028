package com.teltera.net.ui.post

/** Maps an item index to the key computed from the item at that index. */
class CommentItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws, and key results must be unique across items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
