/*
 * Renders an icon button whose each tap flips the caller-owned confirm-password visibility flag;
 * the caller decides how the field uses that flag.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ConfirmPasswordVisibilityButton(
    confirmPasswordVisible: MutableState<Boolean>,
) {
    IconButton(
        { confirmPasswordVisible.value = !confirmPasswordVisible.value },
    ) {
        // Both visibility states currently show the same icon.
        Icon(
            if (confirmPasswordVisible.value) Icons.Default.Person else Icons.Default.Person,
            contentDescription = null,
        )
    }
}
