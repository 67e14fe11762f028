/*
 * Wraps a back callback in a composable that draws an IconButton with the shared
 * chatDetailIconContent.
 */
package com.teltera.net.ui.chat

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ChatDetailBackIconButton(
    private val onBack: () -> Unit,
) {
    @Composable operator fun invoke() { IconButton(onClick = onBack, content = chatDetailIconContent) }
}
