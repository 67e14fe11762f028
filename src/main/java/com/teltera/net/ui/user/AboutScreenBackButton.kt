/*
 * Top-bar back icon button for the about screen; its click runs AboutScreenBackAction, so an open
 * agreement is closed before the screen itself is left.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class AboutScreenBackButton(
    private val onBack: () -> Unit,
    private val showAgreement: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() = IconButton(
        onClick = remember(onBack) {
            AboutScreenBackAction(
                onBack = onBack,
                showAgreement = showAgreement
            )
        },
        content = { Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null) }
    )

}
