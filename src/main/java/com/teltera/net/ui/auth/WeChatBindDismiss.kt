/*
 * Closes the WeChat bind dialog and clears the stored auth code, so that code is not used again.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class WeChatBindDismiss(
    private val showWeChatBindPhoneDialog: MutableState<Boolean>,
    private val weChatAuthCode: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        showWeChatBindPhoneDialog.value = false
        weChatAuthCode.value = ""
    }
}
