/*
 * Flips the emoji picker's visibility and moves the soft keyboard the opposite way.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

class EmojiToggleLambda(
    private val keyboardController: SoftwareKeyboardController?,
    private val showEmojiPicker: MutableState<Boolean>
) : kotlin.jvm.functions.Function0<Unit> {

    override fun invoke() {
        showEmojiPicker.value = !showEmojiPicker.value
        // Checks the new value: closing the picker shows the keyboard and opening it hides the
        // keyboard. A null controller skips both.
        if (!showEmojiPicker.value) {
            keyboardController?.show()
        } else {
            keyboardController?.hide()
        }
    }
}
