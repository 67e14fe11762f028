/*
 * Composable back button that shows an auto-mirrored left arrow icon and delegates clicks to
 * MarriageMatchBackAction, built from the same view model, onBack and currentStep.
 */
package com.teltera.net.ui.match

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MarriageMatchBackButtonContent(
    private val viewModel: MarriageMatchViewModel,
    private val onBack: () -> Unit,
    private val currentStep: State<Int>,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = MarriageMatchBackAction(viewModel, onBack, currentStep),
            content = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "返回") },
        )
    }
}
