/*
 * Shows the feedback screen for its destination and returns to the previous entry when the screen
 * asks to go back.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.FeedbackScreen

internal class FeedbackRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back goes through FeedbackRoutePopBack, which pops one back stack entry.
        FeedbackScreen(
            onBack = FeedbackRoutePopBack(navController),
        )
    }
}
