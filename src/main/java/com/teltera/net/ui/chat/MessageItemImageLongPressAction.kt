/*
 * Holds an image model string and its long-press callback, runnable as a parameterless function.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageItemImageLongPressAction(
    private val onImageLongPress: (String) -> Unit,
    private val imageModel: String,
    private val showActionMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The callback receives the stored string unchanged, after the flag is cleared.
        showActionMenu.value = false
        onImageLongPress(imageModel)
    }
}
