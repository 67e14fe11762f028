/*
 * Maps a list position to a key by running keyProvider on that item.
 */
package com.teltera.net.ui.user

internal class ItemKeyAt(
    private val keyProvider: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException before keyProvider runs.
     */
    override fun invoke(index: Int) = keyProvider(items[index])
}
