/*
 * Builds the home tab by handing the stored navigation callbacks to HomeScreen and keeping its
 * posts fresh. Each call gets the home and post view models through Hilt. It turns the community
 * shortcut into a tab switch and calls refreshPosts on entry and after a successful publish.
 */
package com.teltera.net.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.teltera.net.data.model.User
import com.teltera.net.ui.home.HomeScreen
import com.teltera.net.ui.home.HomeViewModel
import com.teltera.net.ui.post.PostUiState
import com.teltera.net.ui.post.PostViewModel

internal class MainScreenHomeRoute(
    private val onNavigateToMarriageMatching: () -> Unit,
    private val onNavigateToGroupMatching: () -> Unit,
    private val onNavigateToMyMatching: () -> Unit,
    private val onNavigateToAllMembers: () -> Unit,
    private val onNavigateToMemberDetail: (Long) -> Unit,
    private val onNavigateToPostDetail: (Long) -> Unit,
    private val onSpeedMatch: (User) -> Unit,
    private val onSendMessage: (User) -> Unit,
    private val onNavigateToRealNameAuth: () -> Unit,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val homeViewModel: HomeViewModel = hiltViewModel()
        val postViewModel: PostViewModel = hiltViewModel()
        HomeScreen(
            onNavigateToMarriageMatching = onNavigateToMarriageMatching,
            onNavigateToGroupMatching = onNavigateToGroupMatching,
            onNavigateToMyMatching = onNavigateToMyMatching,
            onNavigateToAllMembers = onNavigateToAllMembers,
            onNavigateToMemberDetail = onNavigateToMemberDetail,
            onNavigateToCommunity = {
                navController.navigate(BottomNavItem.Community.route) {
                    // Pops everything above the graph's start destination and saves the popped
                    // state, so the current stack can be restored later instead of being lost.
                    popUpTo(id = navController.graph.findStartDestination().id) {
                        saveState = true
                    }
                    // Stops a second Community entry being pushed when it is already on top, and
                    // restoreState brings back its saved stack.
                    launchSingleTop = true
                    restoreState = true
                }
            },
            onNavigateToPostDetail = onNavigateToPostDetail,
            onSpeedMatch = onSpeedMatch,
            onSendMessage = onSendMessage,
            onNavigateToRealNameAuth = onNavigateToRealNameAuth,
        )
        // The key never changes, so this runs once each time the route enters composition and not
        // on every recomposition.
        LaunchedEffect(BottomNavItem.Home.route) { homeViewModel.refreshPosts() }
        // Restarts when the state value differs from the previous key, and refreshes only for
        // PublishSuccess. Two equal successes in a row therefore trigger one reload.
        LaunchedEffect(key1 = postViewModel.uiState.value) {
            if (postViewModel.uiState.value is PostUiState.PublishSuccess) {
                homeViewModel.refreshPosts()
            }
        }
    }
}
