/*
 * Flips the shared password visibility flag each time the visibility button is clicked.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(
    private val passwordVisible: MutableState<Boolean>,
) {
    operator fun invoke() {
        passwordVisible.value = !passwordVisible.value
    }
}
