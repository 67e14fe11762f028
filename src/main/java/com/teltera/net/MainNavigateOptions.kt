/*
 * Shared nav options that pop everything above the main route, keep main itself, and avoid
 * stacking a duplicate top entry.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

/** 导航行为：回退到 main 路由（保留 main 本身），并以单例顶栈方式启动 */
internal object MainNavigateOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        navigate.popUpTo("main") { inclusive = false }
        navigate.launchSingleTop = true
    }
}
