/*
 * Draws the emoji button icon. It is tinted with the primary color while the emoji picker is shown
 * and with onSurfaceVariant otherwise, so the button reflects the picker state.
 */
package com.teltera.net.ui.post

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class EmojiIconContent(private val showEmojiPicker: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        val emojiIcon = Icons.Default.Face
        val iconTint = if (postDetailShowEmojiPicker(showEmojiPicker)) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        Icon(emojiIcon, "Emoji", tint = iconTint)
    }
}
