package com.teltera.net.ui.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.teltera.net.data.model.User
import com.teltera.net.ui.chat.ChatViewModel
import kotlinx.coroutines.delay

/**
 * 主界面：底部导航（首页 / 社区 / 消息 / 我的）
 *
 * 四个标签页在自己的内层 NavHost 中（MainNavGraph），其余页面经回调交给外层导航；
 * 消息页与角标共用同一个 ChatViewModel。
 */
@Composable
fun MainScreen(
    onNavigateToMarriageMatching: () -> Unit = NoOpNavigateToMarriageMatching,
    onNavigateToGroupMatching: () -> Unit = NoOpNavigateToGroupMatching,
    onNavigateToMyMatching: () -> Unit = NoOpNavigateToMyMatching,
    onNavigateToAllMembers: () -> Unit = NoOpNavigateToAllMembers,
    onNavigateToMemberDetail: (Long) -> Unit = NoOpNavigateToMemberDetail,
    onNavigateToRealNameAuth: () -> Unit = NoOpNavigateToRealNameAuth,
    onNavigateToPostDetail: (Long) -> Unit = NoOpNavigateToPostDetail,
    onNavigateToPublish: () -> Unit = NoOpNavigateToPublish,
    onNavigateToAuth: () -> Unit = NoOpNavigateToAuth,
    onSpeedMatch: (User) -> Unit,
    onSendMessage: (User) -> Unit,
    onNavigateToDetail: (Long) -> Unit,
    onNavigateToUserProfile: (Long) -> Unit,
    onNavigateToChat: (Long) -> Unit,
    onLogout: () -> Unit,
    onNavigateToProfile: () -> Unit,
    onNavigateToLifePhotos: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToWallet: () -> Unit,
    onNavigateToMyPosts: () -> Unit,
    onNavigateToMyQuestionSets: () -> Unit,
    pendingSystemMessage: MutableState<Boolean>,
    chatViewModel: ChatViewModel = hiltViewModel(),
) {
    val navController = rememberNavController()
    val bottomNavItems = listOf(BottomNavItem.Home, BottomNavItem.Community, BottomNavItem.Messages, BottomNavItem.Profile)
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val contacts by chatViewModel.contacts.collectAsState()
    val unreadNotificationCount by chatViewModel.unreadNotificationCount.collectAsState()
    val totalUnreadCount = contacts.sumOf { it.unreadCount } + unreadNotificationCount

    // 系统消息推送：TelteRaNavHost 在 main 入口的 savedStateHandle 留下 "navigate_to" = "messages"，
    // 这里读到后切到消息页并清除
    val mainEntry = LocalViewModelStoreOwner.current as? NavBackStackEntry
    val navigateTo = mainEntry?.savedStateHandle?.getStateFlow<String?>("navigate_to", null)?.collectAsState()
    LaunchedEffect(navigateTo?.value, pendingSystemMessage.value) {
        if (navigateTo?.value == "messages") {
            mainEntry.savedStateHandle["navigate_to"] = null
            NavItemClickAction(navController, BottomNavItem.Messages)()
        }
    }

    // 系统通知未读数：主界面显示期间每 30 秒（与聊天心跳同周期）刷新一次，数量上升时 ChatViewModel 发出系统消息通知
    LaunchedEffect(chatViewModel) {
        while (true) {
            delay(30_000L)
            chatViewModel.pollSystemNotificationUnread()
        }
    }

    Scaffold(
        bottomBar = {
            NavigationBar {
                MainScreenNavigationBarContent(bottomNavItems, navBackStackEntry?.destination, navController, totalUnreadCount)(this)
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = BottomNavItem.Home.route,
            modifier = Modifier.padding(innerPadding),
            builder = MainNavGraph(
                onNavigateToMarriageMatching = onNavigateToMarriageMatching,
                onNavigateToGroupMatching = onNavigateToGroupMatching,
                onNavigateToMyMatching = onNavigateToMyMatching,
                onNavigateToAllMembers = onNavigateToAllMembers,
                onNavigateToMemberDetail = onNavigateToMemberDetail,
                onNavigateToPostDetail = onNavigateToPostDetail,
                onSpeedMatch = onSpeedMatch,
                onSendMessage = onSendMessage,
                onNavigateToRealNameAuth = onNavigateToRealNameAuth,
                navController = navController,
                onNavigateToDetail = onNavigateToDetail,
                onNavigateToPublish = onNavigateToPublish,
                onNavigateToUserProfile = onNavigateToUserProfile,
                onNavigateToChat = onNavigateToChat,
                chatViewModel = chatViewModel,
                onNavigateToAuth = onNavigateToAuth,
                onLogout = onLogout,
                onNavigateToProfile = onNavigateToProfile,
                onNavigateToLifePhotos = onNavigateToLifePhotos,
                onNavigateToSettings = onNavigateToSettings,
                onNavigateToWallet = onNavigateToWallet,
                onNavigateToMyPosts = onNavigateToMyPosts,
                onNavigateToMyQuestionSets = onNavigateToMyQuestionSets,
            ),
        )
    }
}
