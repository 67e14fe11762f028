/*
 * Maps an index to its item's content type, and an out-of-range index throws.
 */
package com.teltera.net.ui.chat

private class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
