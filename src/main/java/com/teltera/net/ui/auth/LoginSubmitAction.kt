/*
 * Submits the login form to the view model, choosing SMS-code or password login from the shared
 * mode flag.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class LoginSubmitAction(
    private val viewModel: AuthViewModel,
    private val phone: MutableState<String>,
    private val isSmsLogin: MutableState<Boolean>,
    private val smsCode: MutableState<String>,
    private val password: MutableState<String>,
) {
    operator fun invoke() {
        // Both the phone and the field the current mode needs must be non-blank. In SMS mode a
        // blank password is ignored but a blank code blocks the call, and nothing reports the
        // refusal.
        if (phone.value.isNotBlank() && (!isSmsLogin.value || smsCode.value.isNotBlank()) && (isSmsLogin.value || password.value.isNotBlank())) {
            if (isSmsLogin.value) {
                viewModel.loginWithSms(phone.value, smsCode.value)
            } else {
                viewModel.login(phone.value, password.value)
            }
        }
    }
}
