/*
 * A callback object that writes each edited value into the shared old-password state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ChangePasswordOldPasswordChange(
    private val oldPassword: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        oldPassword.value = it
    }
}
