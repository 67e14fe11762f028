/*
 * Renders the system notification screen with one back action that pops this destination and
 * returns to the previous screen.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.SystemNotificationScreen

class SystemNotificationRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, matching a navigation
     * composable's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        SystemNotificationScreen(
            onBack = SystemNotificationBack(navController)
        )
    }
}
