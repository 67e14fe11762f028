/*
 * Hosts the settings screen as a navigation destination, supplying a back callback and seven
 * callbacks that each push one fixed route onto the controller.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.SettingsScreen

internal class NavSettingsContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The screen takes these lambdas by position, so their order must match its parameters;
        // each navigate target must be a registered route or the call throws.
        SettingsScreen(
            { navController.popBackStack() },
            { navController.navigate("account_security") },
            { navController.navigate("help") },
            { navController.navigate("about") },
            { navController.navigate("block_list") },
            { navController.navigate("privacy") },
            { navController.navigate("feedback") },
            { navController.navigate("notification_settings") }
        )
    }
}
