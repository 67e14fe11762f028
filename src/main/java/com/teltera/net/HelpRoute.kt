/*
 * Renders the help screen with a single back action that pops this destination off the stack.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.HelpScreen

class HelpRoute(
    private val navController: NavHostController,
) {
    /**
     * AnimatedContentScope extension taking the back-stack entry, matching a navigation
     * composable's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        HelpScreen(
            onBack = HelpBack(navController)
        )
    }
}
