/*
 * Renders the privacy screen, wiring back to a stack pop and deactivate to pushing the deactivate
 * account destination.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.PrivacyScreen

class PrivacyRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, matching a navigation
     * composable's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        PrivacyScreen(
            onBack = PrivacyBack(navController),
            onDeactivate = PrivacyDeactivate(navController)
        )
    }
}
