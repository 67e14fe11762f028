/*
 * Writes each edited bind-dialog phone text into its shared state, replacing the previous value.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class WeChatBindPhoneChange(
    private val weChatBindPhone: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        weChatBindPhone.value = it
    }
}
