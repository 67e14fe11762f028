/*
 * Writes each edited bind-dialog SMS code into its shared state, replacing the previous value.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class WeChatBindSmsCodeChange(
    private val weChatBindSmsCode: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        weChatBindSmsCode.value = it
    }
}
