/*
 * User posts nav options: pop back to any existing user_posts entry regardless of userId, keep it,
 * and reuse a matching top entry.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 到用户帖子列表的导航行为：单例顶栈，并回退到已有的帖子列表页（保留该页） */
internal object PushUserPostsOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.launchSingleTop = true
        navigate.popUpTo("user_posts/{userId}") { inclusive = false }
    }
}
