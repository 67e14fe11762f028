/*
 * A callback object that writes each edited verification code into the shared SMS code state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ChangePasswordSmsCodeChange(
    private val smsCode: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        smsCode.value = it
    }
}
