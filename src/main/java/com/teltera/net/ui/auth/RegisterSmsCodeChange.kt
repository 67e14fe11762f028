/*
 * Stores each edited SMS code in shared state as typed, without any checks.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RegisterSmsCodeChange(private val smsCodeState: MutableState<String>) : (String) -> Unit {
    override fun invoke(code: String) {
        writeSmsCode(smsCodeState, code)
    }
}
