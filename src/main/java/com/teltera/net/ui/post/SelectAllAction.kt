/*
 * Selects all of text by replacing textFieldValue with a copy whose selection spans the whole
 * string, keeping its other fields.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal class SelectAllAction(
    private val text: String,
    private val textFieldValue: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        // For "abc" this gives 0 to 3, and an empty string gives a collapsed range at 0.
        textFieldValue.value = textFieldValue.value.copy(selection = TextRange(0, text.length))
    }
}
