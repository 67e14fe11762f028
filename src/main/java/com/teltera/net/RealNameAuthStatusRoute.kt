/*
 * Connects the real-name verification status screen to navigation: back pops the stack, and the
 * auth action pushes the auth route on the same controller.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.RealNameAuthStatusScreen

internal class RealNameAuthStatusRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        RealNameAuthStatusScreen(
            onBack = { navController.popBackStack() },
            onNavigateToAuth = {
                navController.navigate("auth")
            }
        )
    }
}
