/*
 * Shows one user's posts. The user id comes from the userId argument of the back stack entry, and
 * tapping a post opens its detail route.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.MyPostsScreen

class MyPostsComposable(
        private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(
                animatedScope: AnimatedContentScope,
                backStackEntry: NavBackStackEntry,
        ) {
                // A missing or non-numeric argument falls back to 0. For example, "abc" gives null
                // from toLongOrNull, which becomes 0L.
                val userId =
                        backStackEntry.arguments?.getString("userId")?.toLongOrNull()
                                ?: 0L
                // The title and empty-state text are fixed strings, so they do not change with
                // userId.
                MyPostsScreen(
                        userId = userId,
                        onBack = { navController.popBackStack() },
                        onPostClick = { postId ->
                                navController.navigate("post_detail/${postId}")
                        },
                        title = "TA的动态",
                        emptyMessage = "TA还没有发布动态",
                )
        }
}
