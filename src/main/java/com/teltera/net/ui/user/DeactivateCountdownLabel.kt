/*
 * Labels the send-code button. A positive countdown such as 42 shows "42s", and zero or less shows
 * the prompt.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.DeactivateCountdownLabel(
    countdown: MutableState<Int>
) {
    Text(if (countdown.value > 0) "${countdown.value}s" else "获取验证码", maxLines = 1)
}
