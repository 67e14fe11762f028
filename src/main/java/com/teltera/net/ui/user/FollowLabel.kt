/*
 * Composable text choosing between two fixed labels by the isFollowed value captured when the
 * object was built.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FollowLabel(private val isFollowed: Boolean) {
    @Composable
    operator fun invoke() {
        Text(if (isFollowed) "取消关注" else "关注")
    }
}
