/*
 * Stores each edit of the password field into the shared password state.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class PasswordChangeHandler(
    private val password: MutableState<String>,
) {
    operator fun invoke(it: String) {
        password.value = it
    }
}
