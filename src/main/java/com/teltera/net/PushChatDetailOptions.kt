/*
 * Chat detail nav options: pop back to an existing chat_detail entry, whatever its userId, keep
 * it, and reuse a matching top entry.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 到聊天详情页的导航行为：单例顶栈，并回退到已有的聊天详情页（保留该页） */
internal object PushChatDetailOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
        navigate.popUpTo("chat_detail/{userId}") { inclusive = false }
    }
}
