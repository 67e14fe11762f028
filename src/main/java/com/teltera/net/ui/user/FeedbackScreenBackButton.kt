/*
 * Draws a back-arrow icon button that calls the given callback on each tap, and the auto-mirrored
 * arrow flips in right-to-left layouts.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class FeedbackScreenBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton({ onBack() }) {
            // Screen readers announce the button by the description "返回".
            Icon(
                Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }
    }
}
