/*
 * Picks the label for the bind dialog's SMS button from the countdown value.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.WeChatCountdownText(
    weChatBindCountdown: MutableState<Int>,
) {
    // A value of 42 shows "42s". A value of 0 or below shows the get-code label.
    val text = if (weChatBindCountdown.value > 0) "" + weChatBindCountdown.value + "s" else "获取验证码"
    Text(text = text)
}
