/*
 * Requests an SMS code for the entered phone number and sets the countdown to 60. A blank number
 * does nothing, so neither the request nor the countdown starts.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RegisterSendCodeAction(
    private val viewModel: AuthViewModel,
    private val phoneState: MutableState<String>,
    private val countdownState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        if (readPhone(phoneState).isNotBlank()) {
            viewModel.sendSmsCode(readPhone(phoneState))
            writeCountdown(countdownState, 60)
        }
    }
}
