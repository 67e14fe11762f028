/*
 * Composable back button: an icon button showing the default back arrow that calls onBack when
 * clicked.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack

internal class LifePhotosBackButton(private val onBack: () -> Unit) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.material3.IconButton(
            onClick = onBack
        ) {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = null
            )
        }
    }
}
