/*
 * Maps an index to the key of the item at that position.
 */
package com.teltera.net.ui.chat

private class ItemKeyLookup<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
