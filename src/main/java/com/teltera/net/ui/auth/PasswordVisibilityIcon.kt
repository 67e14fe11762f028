/*
 * Draws the icon inside the password visibility button. It reads the shared visibility flag, so
 * the icon recomposes when the flag changes, and it has no content description.
 */
package com.teltera.net.ui.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordVisibilityIcon(
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (passwordVisible.value) Icons.Default.Person else Icons.Default.Person,
            contentDescription = null
        )
    }
}
