/*
 * Wraps a back callback in a composable icon button for the settings top bar: invoke() emits one
 * IconButton showing the filled back arrow.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 设置页面顶部栏的返回按钮
 */
internal class SettingsBackButton(
    private val onBack: () -> Unit
) {
@Composable
fun invoke() {
              // onBack is handed straight to IconButton, so the button keeps no state and each
              // click simply runs the caller's lambda.
              IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
}
}
