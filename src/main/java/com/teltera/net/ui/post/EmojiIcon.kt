/*
 * Draws the face icon for the emoji toggle, tinted with the theme's primary color while the emoji
 * picker is open and onSurfaceVariant otherwise.
 */
package com.teltera.net.ui.post

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EmojiIcon(
        private val showEmojiPicker: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Reading showEmojiPicker.value here makes a flip of the flag recompose the icon with the
        // new tint.
        Icon(
            imageVector = Icons.Default.Face,
            contentDescription = "Emoji",
            tint = if (
                showEmojiPicker.value
            ) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}
