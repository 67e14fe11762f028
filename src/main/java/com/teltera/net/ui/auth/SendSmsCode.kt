/*
 * Requests an SMS code for the entered phone through the view model, then starts a 60 second
 * countdown.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class SendSmsCode(
    private val viewModel: AuthViewModel,
    private val phone: MutableState<String>,
    private val countdown: MutableState<Int>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // A blank or whitespace-only phone neither sends a request nor starts the countdown.
        if (phone.value.isNotBlank()) {
            viewModel.sendSmsCode(phone.value)
            countdown.value = 60
        }
    }
}
