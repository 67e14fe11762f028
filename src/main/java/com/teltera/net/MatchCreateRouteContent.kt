/*
 * Shows the match creation screen and maps its back action to popping one back stack entry.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.match.MatchCreateScreen

internal class MatchCreateRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The pop callback is rebuilt with the same controller on each composition.
        MatchCreateScreen(
            onBack = MatchCreateRoutePopBack(navController),
        )
    }
}
