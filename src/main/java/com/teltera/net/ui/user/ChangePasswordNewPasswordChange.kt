/*
 * A callback object that writes each edited value into the shared new-password state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ChangePasswordNewPasswordChange(
    private val newPassword: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        newPassword.value = it
    }
}
