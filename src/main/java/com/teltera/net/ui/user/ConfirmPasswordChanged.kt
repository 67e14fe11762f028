/*
 * Returns a text-change callback that stores each edit in the confirm-password state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal fun ConfirmPasswordChanged(
    confirmPassword: MutableState<String>
): (String) -> Unit =
    { confirmPassword.value = it }
