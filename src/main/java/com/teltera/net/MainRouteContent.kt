/*
 * Serves as the main destination. On first composition it runs StartChatServiceAction with the
 * context inside the effect's coroutine scope, and then it draws MainScreen. The context and
 * navController are fixed at construction and reused on every recomposition. Each MainScreen
 * callback is created by passing navController to a type named for the target route, so all
 * navigation from the main screen goes through this one controller.
 */
package com.teltera.net

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.teltera.net.ui.main.MainScreen

/**
 * MainRouteContent — 主界面路由入口
 *
 * 首次组合时启动一次副作用，并渲染 MainScreen。
 */
class MainRouteContent(
    private val pendingSystemMessage: MutableState<Boolean>,
    private val context: Context,
    private val navController: NavHostController
) {
    /**
     * Nothing remembers the callback values, so every recomposition creates them again. The
     * chat-service start is keyed on Unit, so recomposition does not rerun it, but leaving and
     * then re-entering composition does.
     */
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // 仅在首次组合时执行
        LaunchedEffect(Unit) { StartChatServiceAction(context)(this) }

        // Every callback is built around the same navController.
        // pendingSystemMessage is passed as the MutableState itself, not its value, so MainScreen
        // sees later changes to it.
        MainScreen(
            onNavigateToMarriageMatching = NavigateToMarriageMatchHome(navController),
            onNavigateToGroupMatching = NavigateToGroupMatch(navController),
            onNavigateToMyMatching = NavigateToMyMatch(navController),
            onNavigateToAllMembers = NavigateToAllMembers(navController),
            onNavigateToMemberDetail = OpenProfileById(navController),
            onNavigateToRealNameAuth = NavigateToRealNameAuthStatus(navController),
            onNavigateToPostDetail = NavigateToPostDetail(navController),
            onNavigateToPublish = NavigateToPublishPost(navController),
            onNavigateToAuth = NavigateToAuth(navController),
            onSpeedMatch = NavigateToMarriageMatch(navController),
            onSendMessage = NavigateToChatDetailForUser(navController),
            onNavigateToDetail = NavigateToPostDetailById(navController),
            onNavigateToUserProfile = OpenProfileByUserId(navController),
            onNavigateToChat = NavigateToChatDetail(navController),
            onLogout = NavigateToLoginClearingMain(navController),
            onNavigateToProfile = NavigateToProfile(navController),
            onNavigateToLifePhotos = NavigateToLifePhotos(navController),
            onNavigateToSettings = NavigateToSettings(navController),
            onNavigateToWallet = NavigateToWallet(navController),
            onNavigateToMyPosts = NavigateToMyPosts(navController),
            onNavigateToMyQuestionSets = NavigateToMyQuestionSets(navController),
            pendingSystemMessage = pendingSystemMessage
        )
    }
}
