/*
 * Adapts a per-element key function into an index-based lookup over the given list.
 */
package com.teltera.net.ui.match

internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
