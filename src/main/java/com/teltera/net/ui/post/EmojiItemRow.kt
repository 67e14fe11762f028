/*
 * Draws one row of an emoji grid held in a lazy list. The row at the given index fills the width
 * and spaces its emojis evenly. Each emoji is a 40 dp text button with no padding that passes its
 * emoji string to the selection callback.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Renders one row of the emoji grid as evenly spaced emoji buttons. */
class EmojiItemRow(
    private val items: List<List<String>>,
    private val onEmojiSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Each emoji in the row gets its own button, and an empty row draws an empty
            // full-width Row.
            for (emoji in row) {
                TextButton(
                    onClick = { onEmojiSelected(emoji) },
                    modifier = Modifier.size(40.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    // The emoji is sized by the theme's titleLarge font size rather than a fixed
                    // value.
                    Text(
                        text = emoji,
                        fontSize = MaterialTheme.typography.titleLarge.fontSize,
                    )
                }
            }
        }
    }
}
