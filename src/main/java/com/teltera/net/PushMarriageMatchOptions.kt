/*
 * Marriage match nav options: pop back to any existing marriage_match entry regardless of
 * targetUserId, keep it, and reuse a matching top entry.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 到缘分匹配页的导航行为：单例顶栈，并回退到已有的缘分匹配页（保留该页） */
internal object PushMarriageMatchOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
        navigate.popUpTo("marriage_match/{targetUserId}") { inclusive = false }
    }
}
