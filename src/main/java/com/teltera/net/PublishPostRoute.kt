package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.post.PublishPostScreen

/**
 * PublishPostRoute — 发表文章路由
 *
 * onBack 与 onPublishSuccess 都返回上一页。
 */
class PublishPostRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Both onBack and onPublishSuccess pop one entry. onNavigateToAuth pushes "auth" on
        // top, keeping this screen beneath it.
        PublishPostScreen(
            onBack = {
                navController.popBackStack()
            },
            onPublishSuccess = {
                navController.popBackStack()
            },
            onNavigateToAuth = {
                navController.navigate("auth")
            }
        )
    }
}
