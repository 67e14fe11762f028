/*
 * Removes the item at a fixed index from the shared editor list.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Remove-item action for lazy list items. */
internal class RemoveEditorItemAction(
        private val index: Int,
        private val editorItemsDelegate: MutableState<List<EditorItem>>
) : () -> Unit {
        override fun invoke() {
                var editorItems by editorItemsDelegate
                // Builds and assigns a new list so the state change is seen. The index must be in
                // bounds, or removeAt throws.
                editorItems = editorItems.toMutableList().apply { removeAt(index) }
        }
}
