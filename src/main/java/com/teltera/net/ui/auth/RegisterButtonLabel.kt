/*
 * Shows the register button's content from the shared auth UI state. While loading, it draws a
 * small spinner in the theme's on-primary color. In every other state it shows the register label.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.teltera.net.R

internal class RegisterButtonLabel(
    private val uiState: State<AuthUiState>
) {
    @Composable
    operator fun invoke(p1: RowScope) {
        // The state is read inside the composable, so a change of auth state recomposes this
        // label. Every state other than Loading falls through to the text.
        when (readUiState(uiState)) {
            is AuthUiState.Loading ->
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.onPrimary
                )
            else -> Text(stringResource(R.string.register))
        }
    }
}
