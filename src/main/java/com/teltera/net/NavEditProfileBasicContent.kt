/*
 * Hosts the basic profile-edit screen as a navigation destination, handing it one callback that
 * leaves the screen.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.EditProfileScreenBasic

internal class NavEditProfileBasicContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Back pops the top entry off the controller passed in at construction.
        EditProfileScreenBasic(
            { navController.popBackStack() }
        )
    }
}
