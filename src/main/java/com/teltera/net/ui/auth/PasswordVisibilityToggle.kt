/*
 * Renders the password visibility button: a click flips the shared flag through
 * TogglePasswordVisibility, and PasswordVisibilityIcon draws its content.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class PasswordVisibilityToggle(
    private val passwordVisible: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // remember keeps one handler instance across recompositions, so the button is given the
        // same onClick each time.
        IconButton(onClick = remember { TogglePasswordVisibility(passwordVisible)::invoke }) {
            PasswordVisibilityIcon(passwordVisible)()
        }
    }
}
