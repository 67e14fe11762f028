/*
 * Shows the marriage match screen for a route with a targetUserId argument, parsing it into a Long
 * before passing it on with back and wallet callbacks.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.match.MarriageMatchScreen

internal class MarriageMatchTargetRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // 路由参数缺失或无法解析为数字时为 null
        val targetUserId = entry.arguments
            ?.getString("targetUserId")
            ?.toLongOrNull()
        // For example "42" becomes 42L, while "abc" or a missing argument becomes null.
        MarriageMatchScreen(
            onBack = MarriageMatchTargetPopBack(navController),
            onLowBalance = MarriageMatchTargetWalletNav(navController),
            targetUserId = targetUserId,
        )
    }
}
