package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.ProfileScreen

internal class NavProfileContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Positional lambdas: back pops, edit pushes "edit_profile" and the full edit
        // "edit_profile_full"; each must be a registered route or navigate throws.
        ProfileScreen(
            { navController.popBackStack() },
            { navController.navigate("edit_profile") },
            EditProfileFullAction(navController)
        )
    }
}
