/*
 * Shows the label of the WeChat bind-and-login button. While the auth state is Loading it shows a
 * 20 dp spinner in the theme's onPrimary color; otherwise it shows the fixed bind-and-login text.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.WeChatBindButtonContent(
    uiState: State<AuthUiState>,
) {
    if (uiState.value is AuthUiState.Loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(text = "绑定并登录")
    }
}
