package com.teltera.net.ui.post

/** ContentType lambda for items(); every item has the same (null) content type. */
private class ItemsIndexedContentTypeLookup(
        private val items: List<EditorItem>
) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
                // Still throws for an out-of-range index; the element is discarded.
                items[index]
                return null
        }
}
