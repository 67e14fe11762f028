/*
 * Copies the selected part of text to the clipboard, reading the selection from textFieldValue at
 * the moment of the call; when hasSelection is false it does nothing.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue

internal class CopySelectionAction(
    private val hasSelection: Boolean,
    private val text: String,
    private val clipboardManager: ClipboardManager,
    private val textFieldValue: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        if (hasSelection) {
            val selection = textFieldValue.value.selection
            // A selection made backwards has start > end
            val selectedText = text.substring(selection.min, selection.max)
            // The selection must lie within text, or substring throws; for a selection of 4 to 1,
            // min and max give the range 1 to 4.
            clipboardManager.setText(AnnotatedString(selectedText))
        }
    }
}
