/*
 * Composable text whose wording is chosen from two fixed labels by the isBlocked value captured at
 * construction.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class BlockLabel(private val isBlocked: Boolean) {
    @Composable
    operator fun invoke() {
        Text(if (isBlocked) "取消拉黑" else "拉黑")
    }
}
