package com.teltera.net.ui.main

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Tab icon; the Messages tab carries the unread badge (chats plus system messages), hidden at 0.
 */
internal class NavItemIconContent(
    private val item: BottomNavItem,
    private val totalUnreadCount: Int,
) {
    @Composable
    operator fun invoke() {
        if (item == BottomNavItem.Messages && totalUnreadCount > 0) {
            BadgedBox(badge = { Badge { Text(if (totalUnreadCount > 99) "99+" else totalUnreadCount.toString()) } }) {
                Icon(item.icon, contentDescription = null)
            }
        } else {
            Icon(item.icon, contentDescription = null)
        }
    }
}
