/*
 * Confirms the WeChat phone binding. A blank phone or a blank SMS code shows a toast and stops,
 * with the phone checked first. Otherwise it hides the bind dialog and passes the stored auth
 * code, openid, phone and SMS code to the view model's WeChat login.
 */
package com.teltera.net.ui.auth

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class WeChatBindConfirm(
    private val context: Context,
    private val viewModel: AuthViewModel,
    private val weChatBindPhone: MutableState<String>,
    private val weChatBindSmsCode: MutableState<String>,
    private val showWeChatBindPhoneDialog: MutableState<Boolean>,
    private val weChatAuthCode: MutableState<String>,
    private val weChatOpenid: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (weChatBindPhone.value.isBlank()) {
            Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show()
            return
        }
        if (weChatBindSmsCode.value.isBlank()) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        // The dialog closes before the login call, and the entered phone and code stay in state.
        showWeChatBindPhoneDialog.value = false
        viewModel.loginWithWeChat(
            weChatAuthCode.value,
            weChatOpenid.value,
            weChatBindPhone.value,
            weChatBindSmsCode.value,
        )
    }
}
