/*
 * Models each editor entry as either editable text or an image kept as a bitmap plus base64
 * string.
 */
package com.teltera.net.ui.post

import android.graphics.Bitmap
import androidx.compose.ui.text.input.TextFieldValue

sealed class EditorItem {
    data class TextItem(
        val richText: RichTextContent = RichTextContent(""),
        val textFieldValue: TextFieldValue = TextFieldValue(richText.text),
    ) : EditorItem()

    data class ImageItem(val bitmap: Bitmap, val base64: String) : EditorItem()
}
