package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class EmojiPickerToggle(
    private val keyboardController: SoftwareKeyboardController?,
    private val showEmojiPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Flips the picker first; the branch below reads the new value. A null controller skips
        // keyboard changes.
        postDetailSetShowEmojiPicker(showEmojiPicker, !postDetailShowEmojiPicker(showEmojiPicker))
        // The keyboard comes back when the picker closes and hides while it is open
        if (!postDetailShowEmojiPicker(showEmojiPicker)) {
            keyboardController?.show()
        } else {
            keyboardController?.hide()
        }
    }
}
