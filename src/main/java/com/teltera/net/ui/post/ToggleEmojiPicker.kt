/*
 * Flips the emoji picker's visibility and moves the soft keyboard the opposite way, hiding it when
 * the picker opens and showing it when the picker closes.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class ToggleEmojiPicker(
private val keyboardController: SoftwareKeyboardController?,
private val showEmojiPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEmojiPicker.value = !showEmojiPicker.value
                // This tests the already flipped value, and a null controller skips the keyboard
                // step.
                if (!showEmojiPicker.value) {
                keyboardController?.show()
            } else {
                keyboardController?.hide()
            }
    }
}
