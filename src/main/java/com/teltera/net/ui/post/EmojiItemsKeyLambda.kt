package com.teltera.net.ui.post

/** Maps a row index to the key computed from the row at that index. */
class EmojiItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws, and key results must be unique across rows.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
