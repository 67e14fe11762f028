/*
 * Records the focused item's index in shared state, or -1 when focus leaves. When the focused item
 * is the last one in the list and is a text item, it also appends a new empty text item.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusState

/** Focus listener for lazy list items; appends an empty text item when the last text item gains focus. */
internal class FocusIndexListener(
        private val index: Int,
        private val currentFocusIndexDelegate: MutableIntState,
        private val editorItemsDelegate: MutableState<List<EditorItem>>
) : (FocusState) -> Unit {
        override fun invoke(focusState: FocusState) {
                var currentFocusIndex by currentFocusIndexDelegate
                var editorItems by editorItemsDelegate
                // Losing focus writes -1 no matter which item is focused now.
                currentFocusIndex =
                        if (focusState.isFocused) {
                                index
                        } else {
                                -1
                        }
                // A focused last item that is not a TextItem appends nothing. For example,
                // focusing index 2 of a three-item list that ends in text makes the list four
                // items long.
                if (focusState.isFocused &&
                                index == editorItems.lastIndex &&
                                editorItems.last() is EditorItem.TextItem
                ) {
                        editorItems = editorItems + EditorItem.TextItem()
                }
        }
}
