/*
 * Renders an icon button that toggles the caller-owned password visibility flag, mirroring the
 * confirm-password button but for the main field.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PasswordVisibilityButton(
    passwordVisible: MutableState<Boolean>,
) {
    // Writing the MutableState recomposes whatever reads it, including this icon.
    IconButton({ passwordVisible.value = !passwordVisible.value }) {
        // Both visibility states currently show the same icon.
        Icon(
            if (passwordVisible.value) Icons.Default.Person else Icons.Default.Person,
            contentDescription = null,
        )
    }
}
