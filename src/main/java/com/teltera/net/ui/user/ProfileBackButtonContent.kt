package com.teltera.net.ui.user

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Clicks go straight to onBack. The icon content is a shared lambda.
 */
@Composable
private fun ProfileBackButtonContent(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = ComposableSingletonsProfileScreen.lambda2
    )
}
