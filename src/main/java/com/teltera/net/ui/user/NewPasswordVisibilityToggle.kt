/*
 * Draws the new-password eye button. Each click inverts the visibility flag, which the caller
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
internal fun NewPasswordVisibilityToggle(
    newPasswordVisible: MutableState<Boolean>
) {
    IconButton(onClick = { newPasswordVisible.value = !newPasswordVisible.value }) {
        // The icon and its description show the next action: VisibilityOff while the password is
        // visible, Visibility while it is masked.
        Icon(
            imageVector = if (newPasswordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (newPasswordVisible.value) "隐藏密码" else "显示密码"
        )
    }
}
