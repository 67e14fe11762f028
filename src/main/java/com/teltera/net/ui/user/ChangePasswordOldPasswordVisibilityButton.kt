/*
 * A single button for the old-password field that both reads and writes one shared visibility
 * flag, so the icon always matches the current state.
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
internal fun ChangePasswordOldPasswordVisibilityButton(oldPasswordVisible: MutableState<Boolean>) {
    // Each tap negates the flag, which recomposes the icon below with the opposite image and
    // description.
    IconButton(onClick = { oldPasswordVisible.value = !oldPasswordVisible.value }) {
        Icon(if (oldPasswordVisible.value) Icons.Default.VisibilityOff else Icons.Default.Visibility, if (oldPasswordVisible.value) "隐藏密码" else "显示密码")
    }
}
