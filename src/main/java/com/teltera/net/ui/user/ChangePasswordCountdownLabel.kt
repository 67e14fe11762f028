/*
 * Labels a countdown button: a positive count such as 30 shows "30s", while zero or a negative
 * count shows a fixed prompt.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ChangePasswordCountdownLabel(countdown: MutableState<Int>) {
    Text(if (countdown.value > 0) "${countdown.value}s" else "获取验证码", maxLines = 1)
}
