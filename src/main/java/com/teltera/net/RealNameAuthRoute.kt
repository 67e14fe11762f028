/*
 * Renders the real-name verification screen as a navigation destination. Its back and success
 * callbacks both pop the top back-stack entry, so a successful verification returns to the
 * previous screen just as pressing back does.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.auth.RealNameAuthScreen

/**
 * 实名认证页面路由
 */
class RealNameAuthRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RealNameAuthScreen(
            onBackClick = RealNameBackAction(navController),
            onAuthSuccess = RealNameSuccessAction(navController)
        )
    }
}
