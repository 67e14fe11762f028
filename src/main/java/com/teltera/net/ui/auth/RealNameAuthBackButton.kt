/*
 * Composable close icon button; tapping it calls the onBack function given at construction, so the
 * caller decides what closing the screen does.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** 关闭按钮 */
internal class RealNameAuthBackButton(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) { Icon(Icons.Default.Close, "关闭") }
    }
}
