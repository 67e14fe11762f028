/*
 * Handles a tap on the login button. It shows a toast and stops unless the agreement box is
 * checked and WeChat is installed, in that order. Only then does it ask WeChatLoginHelper to send
 * a login request.
 */
package com.teltera.net.ui.auth

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.teltera.net.util.WeChatLoginHelper

import kotlin.jvm.internal.Lambda

internal class LoginClickAction(
    private val context: Context,
    private val agreementChecked: MutableState<Boolean>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // An unchecked agreement is reported before the WeChat install check.
        if (!agreementChecked.value) {
            Toast.makeText(
                context,
                "请先阅读并同意用户协议",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (!WeChatLoginHelper.isWxInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        // A false return means the request could not be sent. It only triggers a long toast; no
        // state is changed.
        val success: Boolean = WeChatLoginHelper.sendLoginRequest()
        if (!success) {
            Toast.makeText(
                context,
                "调起微信失败，请确认微信开放平台签名注册正确",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
