/*
 * Renders the account security screen for one navigation destination, giving it a back action and
 * a change-password action that share this route's controller.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.AccountSecurityScreen

class AccountSecurityRoute(
    private val navController: NavHostController,
) {
    /**
     * Declared as an AnimatedContentScope extension taking a NavBackStackEntry, matching the
     * content lambda shape of a navigation composable destination.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        AccountSecurityScreen(
            onBack = AccountSecurityBack(navController),
            onPasswordClick = AccountSecurityChangePassword(navController)
        )
    }
}
