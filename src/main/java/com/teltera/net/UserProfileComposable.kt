/*
 * Shows another user's profile for the id read from the userId route argument. It turns the
 * screen's actions into navigation: viewing that user's posts, speed matching, and sending a
 * message each go through a push helper. Back pops the stack, and the auth action opens the auth
 * route.
 */
package com.teltera.net

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.user.UserProfileScreen

class UserProfileComposable(
        private val navController: NavHostController,
) {
        @Composable
        operator fun invoke(
                animatedScope: AnimatedContentScope,
                backStackEntry: NavBackStackEntry,
        ) {
                // The same fallback as the posts screen applies: an absent or unparsable userId
                // becomes 0L. For example, "12x" yields 0 and not 12.
                val userId =
                        backStackEntry.arguments?.getString("userId")?.toLongOrNull()
                                ?: 0L
                // The posts callback uses the id the screen passes in rather than the parsed
                // userId. The match and message callbacks receive a user object and pass only its
                // id to pushMarriageMatch and pushChatDetail.
                UserProfileScreen(
                        userId = userId,
                        onBack = { navController.popBackStack() },
                        onNavigateToUserPosts = { targetUserId ->
                                pushUserPosts(
                                        navController = navController,
                                        userId = targetUserId
                                )
                        },
                        onSpeedMatch = { user ->
                                pushMarriageMatch(
                                        navController = navController,
                                        userId = user.id
                                )
                        },
                        onSendMessage = { user ->
                                pushChatDetail(
                                        navController = navController,
                                        userId = user.id
                                )
                        },
                        onNavigateToAuth = { navController.navigate("auth") },
                )
        }
}
