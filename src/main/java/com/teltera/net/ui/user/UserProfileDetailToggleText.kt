/*
 * Composable label for the detail toggle button, always in the primary color: while the detail
 * state reads as shown it says "collapse detailed profile", otherwise "tap to view detailed
 * profile".
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class UserProfileDetailToggleText(
    private val showDetail: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(`$this$TextButton`: RowScope) {
        Text(
            if (isShowDetail(showDetail)) "收起详细资料" else "点击查看详细资料",
            color = MaterialTheme.colorScheme.primary,
        )
    }
}
