/*
 * Renders the deactivate account screen, wiring back to a stack pop and logout to stopping chat,
 * then opening login.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.DeactivateAccountScreen

class DeactivateAccountRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, matching a navigation
     * composable's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        DeactivateAccountScreen(
            onBack = DeactivateAccountBack(navController),
            onLogout = DeactivateAccountLogin(navController)
        )
    }
}
