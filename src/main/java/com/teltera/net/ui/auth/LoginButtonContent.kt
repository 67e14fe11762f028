/*
 * Shows the login button's label. While the auth state is Loading it shows a 24 dp spinner tinted
 * with the theme's onPrimary color; in every other state it shows the localized login text.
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

@Composable
internal fun RowScope.LoginButtonContent(
    uiState: State<AuthUiState>,
) {
    // The state is read inside composition, so a change to or from Loading redraws the button.
    if (uiState.value is AuthUiState.Loading) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary,
        )
    } else {
        Text(
            text = stringResource(R.string.login),
        )
    }
}
