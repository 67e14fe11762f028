/*
 * Draws a tappable back arrow that passes its click straight to the caller's onBack callback, with
 * a fixed accessibility description.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ChangePasswordBackIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.Default.ArrowBack, "返回")
    }
}
