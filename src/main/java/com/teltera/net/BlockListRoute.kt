/*
 * Renders the block-list screen as a navigation destination, giving it a back callback that pops
 * the shared NavHostController.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.user.BlockListScreen

/**
 * 屏蔽用户列表页面路由
 */
class BlockListRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each recomposition builds a fresh back action; it only wraps the controller.
        BlockListScreen(
            onBackClick = BlockListBackAction(navController)
        )
    }
}
