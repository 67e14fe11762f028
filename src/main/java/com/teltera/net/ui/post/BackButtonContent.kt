/*
 * Draws an icon button showing the filled back arrow that calls onBack when tapped; with a null
 * content description, accessibility services announce no label for it.
 */
package com.teltera.net.ui.post

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackButtonContent(
    onBack: () -> Unit
) {
    IconButton(
        onClick = onBack
    ) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = null
        )
    }
}
