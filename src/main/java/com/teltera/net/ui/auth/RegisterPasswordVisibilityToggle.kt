/*
 * Flips the shared password-visibility flag on each call, so one handler both shows and hides.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RegisterPasswordVisibilityToggle(private val passwordVisibleState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        writePasswordVisible(passwordVisibleState, !readPasswordVisible(passwordVisibleState))
    }
}
