/*
 * Supplies the inside of the submit button as a RowScope composable. While the UI state is Loading
 * it shows a small spinner next to the "正在验证..." text; in any other state it shows the start
 * label.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 认证按钮内容 */
internal class RealNameSubmitButtonContent(
    private val uiState: State<AuthUiState>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading uiState.value here makes the content recompose when the state changes, so the
        // label returns once loading ends; any non-Loading state, including errors, shows the
        // start text.
        if (uiState.value is AuthUiState.Loading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            Text("正在验证...")
        } else {
            Text("开始人脸认证", style = MaterialTheme.typography.titleMedium)
        }
    }
}
