/*
 * Shows a validation message as plain text tinted with the current Material theme's error color.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ErrorText(
    text: String,
) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.error,
    )
}
