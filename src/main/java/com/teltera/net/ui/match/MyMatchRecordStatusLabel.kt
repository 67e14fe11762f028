/*
 * Draws a caller-given status string in a caller-given color, in the small label style, padded 8dp
 * horizontally and 4dp vertically, with no background of its own.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun MyMatchRecordStatusLabel(
    statusText: String,
    statusColor: Color
) {
    Text(
        text = statusText,
        color = statusColor,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    )
}
