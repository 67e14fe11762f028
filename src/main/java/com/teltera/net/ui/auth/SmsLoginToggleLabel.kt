/*
 * Labels the login-mode switch with the other mode, offering password login while SMS mode is on
 * and code login otherwise. It recomposes when the flag changes.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SmsLoginToggleLabel(
    private val isSmsLogin: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            if (isSmsLogin.value) "使用密码登录" else "使用验证码登录",
        )
    }
}
