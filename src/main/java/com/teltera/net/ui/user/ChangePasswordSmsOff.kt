/*
 * Turns SMS verification off by setting the shared flag to false, whatever its current value.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ChangePasswordSmsOff(
    private val useSmsVerification: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        useSmsVerification.value = false
    }
}
