/*
 * Negates the shared new-password visibility flag on each call, so two calls restore the starting
 * value.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ChangePasswordNewPasswordVisibilityToggle(
    private val newPasswordVisible: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        newPasswordVisible.value = !newPasswordVisible.value
    }
}
