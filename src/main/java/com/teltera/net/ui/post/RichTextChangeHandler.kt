/*
 * Applies an edit to one text item while keeping the combined text length of all text items at or
 * below 10000 characters. It sums the lengths of the other text items and gives this item whatever
 * remains. It then trims the new text and its style ranges to fit, and writes a new list back to
 * the shared state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** Text-change handler for lazy list items; keeps the total text length within the limit. */
internal class RichTextChangeHandler(
        private val index: Int,
        private val item: EditorItem,
        private val editorItemsDelegate: MutableState<List<EditorItem>>
) : (RichTextContent) -> Unit {
        private companion object {
                const val MAX_CONTENT = 10000
        }

        override fun invoke(newContent: RichTextContent) {
                var editorItems by editorItemsDelegate
                // Only TextItem entries count. The item being edited is left out, so its old text
                // does not count against its replacement.
                val currentOtherTotal =
                        editorItems
                                .filterIndexed { i, _ -> i != index }
                                .sumOf { item ->
                                        when (item) {
                                                is EditorItem.TextItem -> item.richText.text.length
                                                else -> 0
                                        }
                                }
                // Example: if the other items total 9990, maxAllowed is 10. If they already exceed
                // 10000, it is 0 and the edit is cut to empty.
                val maxAllowed = (MAX_CONTENT - currentOtherTotal).coerceAtLeast(0)
                val truncatedText =
                        if (newContent.text.length > maxAllowed) {
                                newContent.text.take(maxAllowed)
                        } else {
                                newContent.text
                        }
                // Ranges that start at or past the new end are dropped. Ranges that start inside
                // the text but run past its end are kept unchanged.
                val truncatedContent =
                        if (truncatedText != newContent.text) {
                                newContent.copy(
                                        text = truncatedText,
                                        boldRanges = newContent.boldRanges.filter { it.start < truncatedText.length },
                                        italicRanges = newContent.italicRanges.filter { it.start < truncatedText.length },
                                        strikeRanges = newContent.strikeRanges.filter { it.start < truncatedText.length },
                                        underlineRanges = newContent.underlineRanges.filter { it.start < truncatedText.length },
                                        codeRanges = newContent.codeRanges.filter { it.start < truncatedText.length }
                                )
                        } else {
                                newContent
                        }
                editorItems = editorItems.toMutableList().apply {
                        // Rebuilds the entry from the item captured at construction, so its
                        // textFieldValue keeps that snapshot's selection. The cast throws if that
                        // item is not a TextItem.
                        this[index] = EditorItem.TextItem(
                                richText = truncatedContent,
                                textFieldValue =
                                        (item as EditorItem.TextItem)
                                                .textFieldValue
                                                .copy(text = truncatedContent.text)
                        )
                }
        }
}
