/*
 * Draws the icon for the new-password visibility toggle from a shared flag.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ChangePasswordNewPasswordVisibilityIcon(newPasswordVisible: MutableState<Boolean>) {
    // The icon and its description name the action a tap would take: hiding while the password is
    // visible, showing while it is hidden.
    Icon(if (newPasswordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility, if (newPasswordVisible.value) "隐藏密码" else "显示密码")
}
