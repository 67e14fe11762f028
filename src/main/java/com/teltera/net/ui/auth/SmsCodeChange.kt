/*
 * Writes each edited SMS code text into the shared code state, replacing its previous value.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class SmsCodeChange(
    private val smsCode: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        smsCode.value = it
    }
}
