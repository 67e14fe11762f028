/*
 * Draws the send icon, tinted white when the shared input holds non-blank text and a faded
 * on-surface colour otherwise, so it shows whether sending would do anything.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Suppress("FunctionName")
internal class OnlineConsultationSendIcon(
    private val inputText: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Reading inputText.value here makes the icon recompose on each input change;
        // whitespace-only text counts as blank.
        val color = if (inputText.value.isNotBlank()) {
            Color.White
        } else {
            MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        }

        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = "发送",
            modifier = Modifier
                .size(20.dp),
            tint = color
        )
    }
}
