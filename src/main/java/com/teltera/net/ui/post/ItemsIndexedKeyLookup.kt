package com.teltera.net.ui.post

/** Key lambda for items(), mapping an index to the key of the item at that index. */
private class ItemsIndexedKeyLookup(
        private val key: (index: Int, item: EditorItem) -> Any,
        private val items: List<EditorItem>
) : (Int) -> Any {
        /**
         * Reads the captured list, so index must be within it.
         */
        override fun invoke(index: Int): Any = key(index, items[index])
}
