/*
 * Renders the change password screen with only a back action, which pops the stack to reveal the
 * screen beneath it.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.ChangePasswordScreen

class ChangePasswordRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, the shape a navigation
     * composable's content expects.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        ChangePasswordScreen(
            onBack = ChangePasswordBack(navController),
        )
    }
}
