/*
 * Records a new cursor or selection range for one text item. It logs the change and writes a
 * rebuilt list back to the shared editor state.
 */
package com.teltera.net.ui.post

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange

/** Selection-change handler for lazy list items. */
internal class TextSelectionChangeHandler(
        private val index: Int,
        private val item: EditorItem,
        private val editorItemsDelegate: MutableState<List<EditorItem>>
) : (TextRange) -> Unit {
        override fun invoke(selection: TextRange) {
                Log.d(
                        "PublishPostScreen",
                        "TextItem[$index] selection changed: $selection"
                )
                var editorItems by editorItemsDelegate
                editorItems = editorItems.toMutableList().apply {
                        // Rebuilds the entry from the item captured at construction, not from the
                        // current list entry. It keeps that item's rich text and replaces only the
                        // selection. The cast throws if it is not a TextItem.
                        this[index] = EditorItem.TextItem(
                                richText = (item as EditorItem.TextItem).richText,
                                textFieldValue = item.textFieldValue.copy(selection = selection)
                        )
                }
        }
}
