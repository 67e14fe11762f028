/*
 * Profile nav options: pop back to any existing user_profile entry regardless of userId, keep it,
 * and reuse a matching top entry.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 到用户主页的导航行为：单例顶栈，并回退到已有的用户主页（保留该页） */
internal object PushProfileOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
        navigate.popUpTo("user_profile/{userId}") { inclusive = false }
    }
}
