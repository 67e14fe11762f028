/*
 * Returns a callback that copies each edit of the SMS-code field into shared state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal fun DeactivateSmsCodeChanged(
    smsCode: MutableState<String>
): (String) -> Unit =
    { smsCode.value = it }
