/*
 * Renders the chat detail screen as a navigation destination: it reads the user id from the back
 * stack entry and wires the back and avatar callbacks to the shared NavHostController.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.chat.ChatDetailScreen

/**
 * 聊天详情页目的地
 *
 * 从 NavBackStackEntry 中提取 userId 参数，
 * 并提供返回和跳转到用户详情页的回调。
 *
 * @param navController 导航控制器，用于页面跳转
 */
internal class ChatDetailDestination(
    private val navController: NavHostController,
) {
    /**
     * 渲染聊天详情页
     *
     * @param backStackEntry 导航回退栈条目，包含 userId 参数（缺失或无法解析时为 0）
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Text such as "12a" fails toLongOrNull and falls back to 0L, as does an absent argument.
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        ChatDetailScreen(
            userId = userId,
            onBack = { navController.popBackStack() },
            onAvatarClick = { uid -> navController.pushProfile(uid) },
        )
    }
}
