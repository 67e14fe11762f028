/*
 * Hosts the wallet screen as a destination whose only navigation is Back, which pops the back
 * stack.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.wallet.WalletScreen

class WalletComposable(
        private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(
                animatedScope: AnimatedContentScope,
                backStackEntry: NavBackStackEntry,
        ) {
                // popBackStack returns false and changes nothing when there is no entry to pop.
                WalletScreen(
                        onBack = { navController.popBackStack() }
                )
        }
}
