/*
 * Shows the group match screen, mapping its back action to a back stack pop and its low balance
 * callback to the wallet route.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.match.GroupMatchScreen

internal class GroupMatchRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both callbacks share the one controller passed in at construction.
        GroupMatchScreen(
            onBack = GroupMatchPopBack(navController),
            onLowBalance = GroupMatchWalletNav(navController),
        )
    }
}
