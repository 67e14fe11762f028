package com.teltera.net

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.teltera.net.ui.agreement.AgreementFullScreenDialog
import com.teltera.net.ui.agreement.AgreementViewModel
import com.teltera.net.ui.popup.PopupDialog
import com.teltera.net.ui.popup.PopupViewModel
import com.teltera.net.ui.user.StartupUpdateCheck
import kotlinx.coroutines.flow.collectLatest

@Composable
fun TelteRaNavHost(
    pendingChatUserId: MutableState<Long?> = mutableStateOf(null),
    pendingSystemMessage: MutableState<Boolean> = mutableStateOf(false)
) {
    val navController = rememberNavController()
    val forceLogoutMessage = remember { mutableStateOf<String?>(null) }
    val activityContext = LocalContext.current

    // 监听强制登出全局事件
    LaunchedEffect(Unit) {
        // Runs for as long as this composable stays composed. A newer logout message replaces the
        // one in the dialog.
        GlobalEventManager.forceLogoutEvent.collectLatest {
            forceLogoutMessage.value = it
        }
    }

    // 监听通知点击进入聊天
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Keyed on both the pending id and the route, so a chat request that arrives during login runs
    // again once the route leaves the login flow. Setting the id to null restarts this effect,
    // which then returns at once, so each request navigates at most once.
    LaunchedEffect(pendingChatUserId.value, currentRoute) {
        val uid = pendingChatUserId.value ?: return@LaunchedEffect
        // A null route means the graph has no destination yet. Login-flow routes defer the request
        // rather than drop it.
        if (currentRoute == null || currentRoute in LOGIN_FLOW_ROUTES) return@LaunchedEffect
        // 如果当前已在聊天界面，不再跳转
        if (currentRoute.startsWith("chat_detail")) {
            pendingChatUserId.value = null
            return@LaunchedEffect
        }
        // 清除待处理用户，跳转到聊天界面
        pendingChatUserId.value = null
        navController.pushChatDetail(uid)
    }

    // 监听通知点击进入消息列表
    LaunchedEffect(pendingSystemMessage.value, currentRoute) {
        if (!pendingSystemMessage.value) return@LaunchedEffect
        if (currentRoute == null || currentRoute in LOGIN_FLOW_ROUTES) return@LaunchedEffect
        // The flag is not cleared here. The effect inside the "main" destination clears it and
        // switches to the messages tab, including when "main" is already showing.
        if (currentRoute != "main") {
            navController.navigate("main") { launchSingleTop = true }
        }
    }

    // 显示强制登出对话框
    forceLogoutMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(onClick = {
                    forceLogoutMessage.value = null
                    navController.navigate("login") {
                        // Popping up to the graph root, inclusive, leaves "login" as the only
                        // entry, so Back cannot return to logged-in screens.
                        popUpTo(0) { inclusive = true }
                    }
                }) { Text("确定") }
            },
            title = { Text("提示") },
            text = { Text(message) }
        )
    }

    // 启动时自动检查更新
    StartupUpdateCheck()

    // Check user agreement status
    val agreementVm: AgreementViewModel = hiltViewModel()
    // Starting from false shows the agreement dialog until the stored value arrives.
    val isAgreementAccepted by agreementVm.isAgreementAccepted.collectAsState(initial = false)
    val userAgreement by agreementVm.userAgreement.collectAsState()
    val privacyPolicy by agreementVm.privacyPolicy.collectAsState()
    val agreementLoading by agreementVm.isLoading.collectAsState()

    // Load agreement texts
    LaunchedEffect(Unit) {
        agreementVm.loadAgreements()
    }

    // Show full screen agreement dialog if not accepted
    if (!isAgreementAccepted) {
        // Declining finishes every activity in the task and then kills the process.
        AgreementFullScreenDialog(
            userAgreement = userAgreement,
            privacyPolicy = privacyPolicy,
            isLoading = agreementLoading,
            onAccept = { agreementVm.acceptAgreement() },
            onDecline = {
                // 用户拒绝：关闭所有界面并结束进程
                (activityContext as? android.app.Activity)?.finishAffinity()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        )
    }


    // Popup dialog
    val popupVm: PopupViewModel = hiltViewModel()
    val currentPopup by popupVm.currentPopup.collectAsState()
    val showPopup by popupVm.showPopup.collectAsState()

    // currentPopup is a delegated property, so no smart cast applies and the non-null assertion
    // follows the explicit check.
    if (showPopup && currentPopup != null) {
        PopupDialog(
            popup = currentPopup!!,
            onDismiss = { popupVm.dismissCurrentPopup() },
            onAction = {
                val action = popupVm.onPopupAction()
                val url = action?.linkUrl
                val type = action?.linkType
                popupVm.dismissCurrentPopup()
                if (url != null && type != null) {
                    // The popup is already dismissed at this point. Unknown link types, and in-app
                    // paths other than "/match/create", do nothing. The webview URL is encoded so
                    // it fits the single {encodedUrl} path segment.
                    when (type) {
                        "webview" -> navController.navigate("webview/${Uri.encode(url)}")
                        "browser" -> activityContext.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        )
                        "inapp" -> when (url) {
                            "/match/create" -> navController.navigate("match_create")
                        }
                    }
                }
            }
        )
    }

    NavHost(navController = navController, startDestination = "login", modifier = Modifier) {
        // --- 启动路由 ---
        composable("login") { LoginScreen(navController = navController, popupViewModel = popupVm) }
        composable("register") { RegisterScreen(navController = navController) }
        composable("complete_profile") {
            CompleteProfileScreen(navController = navController, popupViewModel = popupVm)
        }

        // --- 登录窗口 ---
        composable("auth") { AuthPlaceholderScreen(navController) }

        // --- 主容器窗口（底部导航） ---
        composable("main") {
            MainPlaceholderScreen(navController = navController)
            // Clearing the flag first stops this effect from firing twice. "navigate_to" =
            // "messages" on the main entry's saved state is left for the main screen to read.
            // getBackStackEntry("main") resolves because this runs inside that destination.
            LaunchedEffect(pendingSystemMessage.value) {
                if (pendingSystemMessage.value) {
                    pendingSystemMessage.value = false
                    navController.getBackStackEntry("main").savedStateHandle?.set("navigate_to", "messages")
                }
            }
        }

        // ---二级页面 ---
        composable("post_detail/{postId}") { PostDetailScreen(navController) }
        composable("comment_replies/{postId}/{commentId}/{commentJson}") { CommentRepliesScreen(navController) }
        composable("publish_post") { PublishPostScreen(navController) }
        composable("chat_detail/{userId}") { ChatDetailScreen(navController) }
        composable("real_name_auth_status") { RealNameAuthScreen(navController) }
        composable("all_members") { AllMembersScreen(navController) }
        composable("profile") { ProfileScreen(navController) }
        composable("edit_profile") { EditProfileScreen(navController) }
        composable("edit_profile_full") { EditProfileFullScreen(navController) }
        composable("life_photos") { LifePhotosPlaceholderScreen(navController) }
        composable("settings") { SettingsScreen(navController) }
        composable("notification_settings") { NotificationSettingsScreen(navController) }
        composable("system_notification") { SystemNotificationScreen(navController) }
        composable("account_security") { AccountSecurityScreen(navController) }
        composable("change_password") { ChangePasswordScreen(navController) }
        composable("deactivate_account") { DeactivateAccountScreen(navController) }
        composable("help") { HelpCenterScreen(navController) }
        composable("privacy") { PrivacyScreen(navController) }
        composable("about") { AboutScreen(navController) }
        composable("feedback") { FeedbackScreen(navController) }
        composable("match_create") { MatchCreatePlaceholderScreen(navController) }
        // These match routes all render the same screen.
        composable("marriage_match") { MatchCreatePlaceholderScreen(navController) }
        composable("group_match") { MatchCreatePlaceholderScreen(navController) }
        composable("marriage_match/{targetUserId}") { MatchCreatePlaceholderScreen(navController) }
        composable("my_match") { MatchCreatePlaceholderScreen(navController) }
        composable("wallet") { WalletScreen(navController) }
        composable("user_profile/{userId}") { UserProfileScreen(navController) }
        composable("user_posts/{userId}") { UserPostsScreen(navController) }
        composable("my_posts") { MyPostsScreen(navController) }
        composable("block_list") { BlockListScreen(navController) }
        composable("webview/{encodedUrl}") { WebViewScreen(navController) }
        composable("my_question_sets") { QuestionSetManagerScreen(navController) }
        composable("my_question_sets_edit/{setId}") { QuestionSetEditScreen(navController) }
    }
}

/**
 * Routes where notification-driven navigation waits until login finishes.
 */
private val LOGIN_FLOW_ROUTES = setOf("login", "register", "complete_profile", "auth")

// --- 二级页面跳转 ---
private fun NavHostController.pushProfile(userId: Long) =
    navigate("user_profile/$userId") { launchSingleTop = true }

private fun NavHostController.pushUserPosts(userId: Long) =
    navigate("user_posts/$userId") { launchSingleTop = true }

/**
 * launchSingleTop stops a second copy being pushed when the same chat route is already on top.
 */
private fun NavHostController.pushChatDetail(userId: Long) =
    navigate("chat_detail/$userId") { launchSingleTop = true }

private fun NavHostController.pushMarriageMatch(userId: Long) =
    navigate("marriage_match/$userId") { launchSingleTop = true }
