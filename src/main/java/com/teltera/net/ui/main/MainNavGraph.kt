/*
 * Registers the four bottom-tab destinations (home, community, messages, profile) on a
 * NavGraphBuilder and hands each screen the navigation callbacks and shared objects given to the
 * constructor. The class is itself a (NavGraphBuilder) -> Unit, so an instance can stand in for a
 * NavHost builder lambda. invoke adds one composable per BottomNavItem route, and every tab
 * forwards clicks outward through these callbacks rather than navigating itself. Only the home tab
 * receives navController directly. The community tab also starts a post refresh each time it is
 * entered.
 */
package com.teltera.net.ui.main

import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.teltera.net.ui.chat.ChatListScreen
import com.teltera.net.ui.chat.ChatViewModel
import com.teltera.net.ui.post.PostListScreen
import com.teltera.net.ui.user.PersonalCenterScreen

/**
 * 主导航 NavHost 路由配置
 *
 * 将首页/论坛/消息/我的四个主页面的路由注册集中于此。
 */
class MainNavGraph(
    private val onNavigateToMarriageMatching: () -> Unit,
    private val onNavigateToGroupMatching: () -> Unit,
    private val onNavigateToMyMatching: () -> Unit,
    private val onNavigateToAllMembers: () -> Unit,
    private val onNavigateToMemberDetail: (Long) -> Unit,
    private val onNavigateToPostDetail: (Long) -> Unit,
    private val onSpeedMatch: (com.teltera.net.data.model.User) -> Unit,
    private val onSendMessage: (com.teltera.net.data.model.User) -> Unit,
    private val onNavigateToRealNameAuth: () -> Unit,
    private val navController: NavHostController,
    private val onNavigateToDetail: (Long) -> Unit,
    private val onNavigateToPublish: () -> Unit,
    private val onNavigateToUserProfile: (Long) -> Unit,
    private val onNavigateToChat: (Long) -> Unit,
    private val chatViewModel: ChatViewModel,
    private val onNavigateToAuth: () -> Unit,
    private val onLogout: () -> Unit,
    private val onNavigateToProfile: () -> Unit,
    private val onNavigateToLifePhotos: () -> Unit,
    private val onNavigateToSettings: () -> Unit,
    private val onNavigateToWallet: () -> Unit,
    private val onNavigateToMyPosts: () -> Unit,
    private val onNavigateToMyQuestionSets: () -> Unit,
) : (NavGraphBuilder) -> Unit {

    /**
     * Each route string must be unique in the graph. Registering two BottomNavItem values with the
     * same route would make one destination shadow the other.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        navHost.composable(BottomNavItem.Home.route) {
            // MainScreenHomeRoute is built with the home callbacks, then invoked at once with this
            // composable's scope and back stack entry. A new instance is therefore created on
            // every composition of the destination.
            MainScreenHomeRoute(
                onNavigateToMarriageMatching = onNavigateToMarriageMatching,
                onNavigateToGroupMatching = onNavigateToGroupMatching,
                onNavigateToMyMatching = onNavigateToMyMatching,
                onNavigateToAllMembers = onNavigateToAllMembers,
                onNavigateToMemberDetail = onNavigateToMemberDetail,
                onNavigateToPostDetail = onNavigateToPostDetail,
                onSpeedMatch = onSpeedMatch,
                onSendMessage = onSendMessage,
                onNavigateToRealNameAuth = onNavigateToRealNameAuth,
                navController = navController
            )(this, it)
        }
        navHost.composable(BottomNavItem.Community.route) {
            // Inside a navigation destination, hiltViewModel scopes the PostViewModel to this back
            // stack entry. The same instance is reused across recompositions and is dropped when
            // the entry leaves the stack.
            val postViewModel: com.teltera.net.ui.post.PostViewModel = hiltViewModel()
            // The key is a constant, so the refresh block runs once each time this destination
            // enters composition and is cancelled when it leaves. It is not restarted on
            // recomposition. It receives the effect's coroutine scope.
            LaunchedEffect(BottomNavItem.Community.route) { MainScreenRefreshPostBlock(postViewModel)(this) }
            // The two empty lambdas are positional, so they bind to PostListScreen's third and
            // fourth parameters. Reordering that signature would silently attach the no-ops to
            // different actions.
            PostListScreen(
                onNavigateToDetail = onNavigateToDetail,
                onNavigateToPublish = onNavigateToPublish,
                // the two following actions are passed as explicit no-ops
                {},
                {},
                onSpeedMatch = onSpeedMatch,
                onSendMessage = onSendMessage,
                onNavigateToRealNameAuth = onNavigateToRealNameAuth,
                onNavigateToUserProfile = onNavigateToUserProfile
            )
        }
        // Unlike the community tab, this tab reuses the ChatViewModel passed into the constructor
        // rather than one scoped to the back stack entry.
        navHost.composable(BottomNavItem.Messages.route) {
            ChatListScreen(
                onNavigateToChat = onNavigateToChat,
                onNavigateToUserProfile = onNavigateToUserProfile,
                chatViewModel = chatViewModel,
                onSpeedMatch = onSpeedMatch,
                onNavigateToRealNameAuth = onNavigateToRealNameAuth
            )
        }
        // The logout callback is wired to the screen's login-navigation slot.
        navHost.composable(BottomNavItem.Profile.route) {
            PersonalCenterScreen(
                onNavigateToAuth = onNavigateToAuth,
                onNavigateToRealNameAuth = onNavigateToRealNameAuth,
                onNavigateToLogin = onLogout,
                onNavigateToProfile = onNavigateToProfile,
                onNavigateToLifePhotos = onNavigateToLifePhotos,
                onNavigateToSettings = onNavigateToSettings,
                onNavigateToWallet = onNavigateToWallet,
                onNavigateToMyPosts = onNavigateToMyPosts,
                onNavigateToMyQuestionSets = onNavigateToMyQuestionSets
            )
        }
    }
}
