/*
 * Renders the about screen for a navigation destination, wiring its back action to pop the shared
 * nav controller's back stack.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.AboutScreen

internal class AboutRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A fresh AboutRoutePopBack is built on each composition.
        AboutScreen(
            onBack = AboutRoutePopBack(navController),
        )
    }
}
