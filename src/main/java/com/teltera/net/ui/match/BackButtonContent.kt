/*
 * Renders a back icon button that shows a left arrow and calls the onBack callback when clicked.
 */
package com.teltera.net.ui.match

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BackButtonContent(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            // The AutoMirrored icon flips in right-to-left layouts, and the content description is
            // the label read out by accessibility services.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "返回")
        }
    }
}
