/*
 * Stores each new confirm-password value and recomputes the shared mismatch error from it.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class ConfirmPasswordChanged(
    private val confirmPassword: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmPasswordError: MutableState<String?>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        confirmPassword.value = value
        // Empty input clears the error; "ab" against password "abc" sets it, and "abc" clears it.
        confirmPasswordError.value = if (value.isNotEmpty() && value != password.value) {
            "两次输入的密码不一致"
        } else {
            null
        }
    }
}
