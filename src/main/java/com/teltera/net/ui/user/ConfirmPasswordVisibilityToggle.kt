/*
 * Draws the confirm-password eye button. Each click inverts the visibility flag, which the caller
 * owns.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmPasswordVisibilityToggle(
    confirmPasswordVisible: MutableState<Boolean>
) {
    // The icon shows what a click will do: VisibilityOff while the text is shown. The description
    // matches it for screen readers.
    IconButton(onClick = { confirmPasswordVisible.value = !confirmPasswordVisible.value }) {
        Icon(
            imageVector = if (confirmPasswordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (confirmPasswordVisible.value) "隐藏密码" else "显示密码"
        )
    }
}
