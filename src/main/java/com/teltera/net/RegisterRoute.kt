/*
 * Renders the register screen; its back and go-to-login actions both pop the top entry off the
 * shared controller's stack.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.auth.RegisterScreen

class RegisterRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, matching a navigation
     * composable's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        RegisterScreen(
            onBack = RegisterBack(navController),
            onNavigateToLogin = RegisterGoToLogin(navController)
        )
    }
}
