/*
 * Shows the current user's posts as a navigation destination, taking the user id from a
 * Hilt-provided AuthViewModel and binding the back and post-detail callbacks to the shared
 * controller.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.teltera.net.ui.auth.AuthViewModel
import com.teltera.net.ui.user.MyPostsScreen

/**
 * 我的帖子页面路由
 */
class MyPostsRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val authViewModel: AuthViewModel = hiltViewModel()
        // collectAsState recomposes on each currentUser emission; with no user, the screen
        // receives id 0L.
        val currentUser = authViewModel.currentUser.collectAsState().value
        MyPostsScreen(
            userId = currentUser?.id ?: 0L,
            onBack = MyPostsBackAction(navController),
            onPostClick = PostDetailAction(navController)
        )
    }
}
