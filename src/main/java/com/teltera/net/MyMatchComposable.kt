/*
 * Connects MyMatchScreen's callbacks to navigation. Back pops the stack. The match and chat
 * actions open routes built from the chosen user's id. The auth action opens the auth route, and
 * avatar taps go through pushProfile with the tapped id.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.match.MyMatchScreen

class MyMatchComposable(
        private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(
                animatedScope: AnimatedContentScope,
                backStackEntry: NavBackStackEntry,
        ) {
                // Routes are plain string templates, so user id 42 gives "marriage_match/42" or
                // "chat_detail/42". Each string must match a destination registered in the
                // NavHost, or navigate throws IllegalArgumentException.
                MyMatchScreen(
                        onBack = { navController.popBackStack() },
                        onMarriageMatchClick = { user ->
                                navController.navigate("marriage_match/${user.id}")
                        },
                        onChatDetailClick = { user ->
                                navController.navigate("chat_detail/${user.id}")
                        },
                        onNavigateAuth = { navController.navigate("auth") },
                        onAvatarClick = { userId ->
                                pushProfile(
                                        navController = navController,
                                        userId = userId
                                )
                        },
                )
        }
}
