/*
 * Connects the all-members screen to app navigation on the shared NavHostController. Back pops the
 * stack, a user tap opens that user's profile through pushProfile, and the marriage, message and
 * auth actions push routes, the first two built from the chosen user's id.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.data.model.User
import com.teltera.net.ui.user.AllMembersScreen

internal class AllMembersRoute(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        AllMembersScreen(
            onBackClick = { navController.popBackStack() },
            onUserClick = { userId: Long -> 
                navController.pushProfile(userId)
            },
            onMarriageClick = { user: User ->
                navController.navigate("marriage_match/${user.id}")
            },
            onMessageClick = { user: User ->
                navController.navigate("chat_detail/${user.id}")
            },
            onNavigateToAuth = {
                navController.navigate("auth")
            }
        )
    }
}
