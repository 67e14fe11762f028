/*
 * Sends an SMS code to the bind dialog's phone through the view model. It marks sending as started
 * and sets a 60 second countdown; a blank phone does nothing.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class WeChatSendSmsCode(
    private val viewModel: AuthViewModel,
    private val weChatBindPhone: MutableState<String>,
    private val isWeChatBindSending: MutableState<Boolean>,
    private val weChatBindCountdown: MutableState<Int>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (!weChatBindPhone.value.isBlank()) {
            // The sending flag is only set to true here and is not reset in this class.
            isWeChatBindSending.value = true
            viewModel.sendSmsCode(weChatBindPhone.value)
            weChatBindCountdown.value = 60
        }
    }
}
