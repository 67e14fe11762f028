/*
 * Hosts the notification settings screen as a navigation destination, wiring one callback to go
 * back and one to open a system notification route.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.NotificationSettingsScreen

internal class NavNotificationSettingsContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Arguments are positional, so swapping these two lambdas would swap going back with
        // pushing "system_notification".
        NotificationSettingsScreen(
            { navController.popBackStack() },
            { navController.navigate("system_notification") }
        )
    }
}
