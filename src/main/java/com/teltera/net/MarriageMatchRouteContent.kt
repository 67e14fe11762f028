/*
 * Shows the marriage match screen with no targetUserId, mapping back to a pop and low balance to
 * opening the wallet route.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.match.MarriageMatchScreen

internal class MarriageMatchRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The wallet opens above this screen, so going back from it returns here.
        MarriageMatchScreen(
            onBack = MarriageMatchPopBack(navController),
            onLowBalance = MarriageMatchWalletNav(navController),
        )
    }
}
