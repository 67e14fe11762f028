/*
 * Hosts the app's single Compose navigation graph and turns push-notification taps into
 * navigation. The activity reads a chat-partner id and a system-message flag from each launch or
 * new intent into MutableState reached through PushClickRouter. TelteRaNavHost observes those
 * states and navigates once the user is past the login routes. The same composable shows the
 * forced-logout dialog fed by GlobalEventManager, the full-screen agreement gate and server
 * popups, then registers every route in a NavHost that starts at login. Top-level push helpers
 * build the parameterised routes so that callers do not format route strings themselves.
 */
package com.teltera.net

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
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
import androidx.core.content.ContextCompat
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
import com.teltera.net.ui.theme.TelteRaNetTheme
import com.teltera.net.ui.user.StartupUpdateCheck
import com.teltera.net.util.PushClickRouter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest

/**
 * Hilt injects into this activity through the Hilt_MainActivity base, which the hiltViewModel
 * calls inside the composables depend on.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    // 通知权限请求
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // The result only reaches the log, so a denial does not block any other flow here.
            Log.d("MainActivity", "通知权限已授予")
        } else {
            Log.w("MainActivity", "通知权限被拒绝")
        }
    }
    
    /**
     * 待处理的聊天用户ID（用于推送点击跳转）
     * 使用全局状态管理
     */
    private val pendingChatUserId: MutableState<Long?> get() = PushClickRouter.pendingChatUserId

    /**
     * 待处理的“消息”跳转（用于 type=system 推送）
     */
    private val pendingSystemMessage: MutableState<Boolean> get() = PushClickRouter.pendingSystemMessage
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The permission request runs on every onCreate, but it only shows a system dialog when
        // the permission has not been granted.
        super.onCreate(savedInstanceState)
        
        // 请求通知权限（Android 13+）
        requestNotificationPermission()
        
        // 处理Intent中的推送数据（首次启动时）
        if (savedInstanceState == null) {
            // The launch intent is read only on a fresh start. After a recreation getIntent still
            // returns the same push intent, and reading it again would queue a second navigation
            // to a chat the user may already have left.
            extractChatUserId(intent)?.let { userId ->
                pendingChatUserId.value = userId
            }
            // system push：type=system
            if (extractSystemMessageFlag(intent)) {
                // This only ever sets the flag to true; the main route's effect is what clears it
                // after consuming it.
                pendingSystemMessage.value = true
            }
        }
        
        // TelteRaNavHost receives the state objects rather than their values, so later writes from
        // onNewIntent recompose it and restart the effects keyed on them.
        setContent {
            TelteRaNetTheme  {
                Surface {
                    TelteRaNavHost(
                        pendingChatUserId = pendingChatUserId,
                        pendingSystemMessage = pendingSystemMessage
                    )
                }
            }
        }
    }
    
    /**
     * 应用在后台时，点击推送通知会调用此方法
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        
        // 处理新的Intent（应用在后台时点击推送）
        extractChatUserId(intent)?.let { userId ->
            pendingChatUserId.value = userId
        }
        // The two extras are read independently, so one intent can queue both a chat and the
        // messages tab.
        if (extractSystemMessageFlag(intent)) {
            pendingSystemMessage.value = true
        }
    }

    /**
     * 判断是否为 system 消息推送
     */
    private fun extractSystemMessageFlag(intent: Intent?): Boolean {
        if (intent == null) return false
        // The comparison is exact and case-sensitive, and a missing extra yields null and so
        // false.
        return intent.getStringExtra("type") == "system"
    }
    
    /**
     * 从Intent中提取聊天用户ID
     * 支持两个键（值可为 Long 或 String）：
     * 1. chatPartnerId
     * 2. open_chat
     */
    private fun extractChatUserId(intent: Intent?): Long? {
        // chatPartnerId is tried first, and open_chat is used only when the first is missing,
        // unparsable or negative. For example, chatPartnerId=-1 with open_chat="7" gives 7, and 0
        // is accepted.
        if (intent == null) return null

        // Debug：通知点击/跳转问题优先看这里
        Log.d("MainActivity", "通知点击 Intent extras=${intent.extras}")

        // 优先检查 chatPartnerId
        readLongExtra(intent, "chatPartnerId")?.let { raw ->
            if (raw >= 0) return raw
        }
        
        // 兼容 open_chat
        readLongExtra(intent, "open_chat")?.let { raw ->
            if (raw >= 0) return raw
        }
        
        return null
    }
    
    /**
     * 读 Long extra：兼容把 Long 当成 String 传递的场景
     */
    private fun readLongExtra(intent: Intent, key: String): Long? {
        if (!intent.hasExtra(key)) return null
        // Long.MIN_VALUE marks "not a Long". When the extra is stored under another type, Bundle
        // returns this default instead of throwing, and the code moves on to the String path.
        val asLong = intent.getLongExtra(key, Long.MIN_VALUE)
        if (asLong != Long.MIN_VALUE) return asLong
        // The String path trims before parsing, so " 123 " gives 123 and "abc" gives null.
        return intent.getStringExtra(key)?.trim()?.toLongOrNull()
    }
    
    /**
     * 请求通知权限（Android 13+）
     */
    private fun requestNotificationPermission() {
        // Below API 33, posting notifications needs no runtime grant, so nothing is requested
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要运行时请求通知权限
            when {
                // An existing grant skips the system dialog, and both remaining branches launch
                // the same request.
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // 权限已授予
                    Log.d("MainActivity", "通知权限已授予")
                }
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    // 这里直接请求权限
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                else -> {
                    // 直接请求权限
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }
}

/**
 * Runs the app-wide effects and dialogs above the NavHost, so they apply whichever route is on
 * screen. Its two MutableState parameters are shared with the activity. The effects keyed on their
 * values rerun on each write and on each route change, and they clear the state once they have
 * acted on it.
 */
@Composable
fun TelteRaNavHost(
    pendingChatUserId: MutableState<Long?> = mutableStateOf(null),
    pendingSystemMessage: MutableState<Boolean> = mutableStateOf(false)
) {
    val navController = rememberNavController()
    // Holds the message of a pending forced logout, and null hides the dialog.
    val forceLogoutMessage = remember { mutableStateOf<String?>(null) }
    // The Activity context is used to finish the task on rejection and to start external intents.
    // It is also passed to the routes that take it.
    val activityContext = LocalContext.current

    // 监听强制登出全局事件
    LaunchedEffect(Unit) {
        // Because the flow replays its last value, a logout emitted before this collector started
        // still opens the dialog, and collectLatest keeps only the newest message.
        GlobalEventManager.forceLogoutEvent.collectLatest {
            forceLogoutMessage.value = it
        }
    }

    // 监听通知点击进入聊天
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Reading the route from the back-stack state makes both push effects below rerun after every
    // navigation, for example when main appears after login.
    val currentRoute = navBackStackEntry?.destination?.route

    // Keyed on the pending id and the route, so a push that arrives during login waits and fires
    // on the first route outside the login flow. currentRoute is null until the graph has a
    // destination.
    LaunchedEffect(pendingChatUserId.value, currentRoute) {
        val uid = pendingChatUserId.value ?: return@LaunchedEffect
        if (currentRoute == null || currentRoute in LOGIN_FLOW_ROUTES) return@LaunchedEffect
        // 如果当前已在与该用户的聊天界面，不再跳转
        if (currentRoute.startsWith("chat_detail") && navBackStackEntry?.arguments?.getString("userId") == uid.toString()) {
            // When the route is already chat_detail/{userId} with the same argument, the request
            // is consumed and no duplicate screen is pushed. For example, uid 42 matches the
            // argument "42".
            pendingChatUserId.value = null
            return@LaunchedEffect
        }
        // 清除待处理用户，跳转到聊天界面
        pendingChatUserId.value = null
        // The id was cleared first, so the rerun caused by the new route finds null and returns.
        navController.pushChatDetail(uid)
    }

    // 监听通知点击进入消息列表
    LaunchedEffect(pendingSystemMessage.value, currentRoute) {
        // The flag is not cleared here; it stays true until the main destination's own effect
        // consumes it, so this effect only makes sure main is on screen.
        if (!pendingSystemMessage.value) return@LaunchedEffect
        if (currentRoute == null || currentRoute in LOGIN_FLOW_ROUTES) return@LaunchedEffect
        if (currentRoute != "main") {
            navController.navigate("main", MainNavigateOptions)
        }
    }

    // 显示强制登出对话框
    forceLogoutMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { },
            confirmButton = {
                TextButton(onClick = {
                    forceLogoutMessage.value = null
                    GlobalEventManager.clearForceLogout()
                    navController.navigate("login") {
                        // popUpTo(0) with inclusive removes every back-stack entry, so Back from
                        // login cannot reach a signed-in screen. Resetting the replay cache first
                        // keeps the same message from reaching a collector that starts later.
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
    // With initial false, the agreement dialog is composed from the first frame until the stored
    // state emits true.
    val isAgreementAccepted by agreementVm.isAgreementAccepted.collectAsState(initial = false)
    val userAgreement by agreementVm.userAgreement.collectAsState()
    val privacyPolicy by agreementVm.privacyPolicy.collectAsState()
    val agreementLoading by agreementVm.isLoading.collectAsState()

    // Load agreement texts
    LaunchedEffect(Unit) {
        // The texts are requested once when this composable enters the composition, and the dialog
        // gets the loading flag in the meantime.
        agreementVm.loadAgreements()
    }

    // Show full screen agreement dialog if not accepted
    if (!isAgreementAccepted) {
        // Accepting relies on isAgreementAccepted turning true to remove the dialog. Rejecting
        // finishes every activity in the task and then kills the process.
        AgreementFullScreenDialog(
            userAgreement = userAgreement,
            privacyPolicy = privacyPolicy,
            isLoading = agreementLoading,
            onAccept = { agreementVm.acceptAgreement() },
            onReject = {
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

    // currentPopup is a delegated property, so this null check cannot smart-cast it; the !! below
    // restates the same check.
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

    // login is the start destination, so every launch passes through the routes listed in
    // LOGIN_FLOW_ROUTES, where push navigation is held back.
    NavHost(navController = navController, startDestination = "login", modifier = Modifier) {
        // Each route is registered with its route class (root package), one line a route:
        //   composable("route") { XRoute(navController)(this, it) }          — invoke(scope, entry)
        //   composable("route") { with(XRoute(navController)) { invoke(it) } } — AnimatedContentScope.invoke(entry)
        // Each area adds its own routes under its line below.

        // --- 启动路由 --- (ui/auth: login, register, complete_profile, auth)
        composable("login") { LoginRoute(activityContext, navController, popupVm)(this, it) }
        composable("register") { with(RegisterRoute(navController)) { invoke(it) } }
        composable("complete_profile") { CompleteProfileComposable(activityContext, navController, popupVm)(this, it) }
        composable("auth") { RealNameAuthRoute(navController)(this, it) }

        // --- 主容器窗口（底部导航） ---
        composable("main") {
            // The main content gets pendingSystemMessage as well, and the effect below is
            // registered alongside it inside this destination.
            MainRouteContent(pendingSystemMessage, activityContext, navController)(this, it)
            // This consumes the system-push flag. It resets the flag, then writes
            // navigate_to=messages into the main entry's savedStateHandle, where the main content
            // can read it. Because it is keyed on the flag, a later push reruns it while main
            // stays on the stack.
            LaunchedEffect(pendingSystemMessage.value) {
                if (pendingSystemMessage.value) {
                    pendingSystemMessage.value = false
                    navController.getBackStackEntry("main").savedStateHandle?.set("navigate_to", "messages")
                }
            }
        }

        // ---二级页面 --- (ui/post: post_detail/{postId}, comment_replies/{postId}/{commentId}/{commentJson}, publish_post)
        composable("post_detail/{postId}") { PostDetailRoute(navController)(this, it) }
        // A path segment cannot hold a raw slash, so any commentJson placed in this route has to
        // be encoded to match the pattern.
        composable("comment_replies/{postId}/{commentId}/{commentJson}") { CommentReplyRoute(navController)(this, it) }
        composable("publish_post") { PublishPostRoute(navController)(this, it) }

        // (ui/chat: chat_detail/{userId})
        composable("chat_detail/{userId}") { with(ChatDetailDestination(navController)) { invoke(it) } }

        // (ui/user: real_name_auth_status, all_members, profile, edit_profile, edit_profile_full, life_photos, settings,
        //  notification_settings, system_notification, account_security, change_password, deactivate_account, help,
        //  privacy, about, feedback, user_profile/{userId}, user_posts/{userId}, my_posts, block_list)
        composable("all_members") { AllMembersRoute(navController)(this, it) }
        composable("profile") { NavProfileContent(navController)(this, it) }
        composable("edit_profile") { NavEditProfileBasicContent(navController)(this, it) }
        composable("edit_profile_full") { NavEditProfileFullContent(navController)(this, it) }
        composable("life_photos") { NavLifePhotosContent(navController)(this, it) }
        composable("real_name_auth_status") { RealNameAuthStatusRoute(navController)(this, it) }
        // The id is a path argument here, and pushProfile below builds this route from a Long.
        composable("user_profile/{userId}") { UserProfileComposable(navController)(this, it) }
        composable("settings") { NavSettingsContent(navController)(this, it) }
        composable("notification_settings") { NavNotificationSettingsContent(navController)(this, it) }
        composable("system_notification") { with(SystemNotificationRoute(navController)) { invoke(it) } }
        composable("account_security") { with(AccountSecurityRoute(navController)) { invoke(it) } }
        composable("change_password") { with(ChangePasswordRoute(navController)) { invoke(it) } }
        composable("deactivate_account") { with(DeactivateAccountRoute(navController)) { invoke(it) } }
        composable("help") { with(HelpRoute(navController)) { invoke(it) } }
        composable("privacy") { with(PrivacyRoute(navController)) { invoke(it) } }
        composable("about") { AboutRouteContent(navController)(this, it) }
        composable("feedback") { FeedbackRouteContent(navController)(this, it) }
        composable("block_list") { BlockListRoute(navController)(this, it) }
        // pushUserPosts builds this route, which shares its content type with my_posts only by
        // name.
        composable("user_posts/{userId}") { MyPostsComposable(navController)(this, it) }
        composable("my_posts") { MyPostsRoute(navController)(this, it) }

        // (ui/match: match_create, marriage_match, group_match, marriage_match/{targetUserId}, my_match,
        //  my_question_sets, my_question_sets_edit/{setId})
        composable("match_create") { MatchCreateRouteContent(navController)(this, it) }
        composable("marriage_match") { MarriageMatchRouteContent(navController)(this, it) }
        composable("group_match") { GroupMatchRouteContent(navController)(this, it) }
        // This is a separate destination from the plain marriage_match route, and
        // pushMarriageMatch targets this one.
        composable("marriage_match/{targetUserId}") { MarriageMatchTargetRouteContent(navController)(this, it) }
        composable("my_match") { MyMatchComposable(navController)(this, it) }
        composable("my_question_sets") { MyQuestionSetsRoute(navController)(this, it) }
        composable("my_question_sets_edit/{setId}") { QuestionSetEditorRoute(navController)(this, it) }

        // (ui/wallet: wallet)
        composable("wallet") { WalletComposable(navController)(this, it) }

        // (ui/components: webview/{encodedUrl})
        composable("webview/{encodedUrl}") { WebViewRoute(navController)(this, it) }
    }
}

/**
 * These are the routes during which push navigation waits. They are the four routes registered
 * under the start section of the NavHost.
 */
private val LOGIN_FLOW_ROUTES = setOf("login", "register", "complete_profile", "auth")

// --- 二级页面跳转 ---
internal fun NavHostController.pushProfile(userId: Long) =
    navigate("user_profile/$userId", PushProfileOptions)

internal fun NavHostController.pushUserPosts(userId: Long) =
    navigate("user_posts/$userId", PushUserPostsOptions)

/**
 * The route must match chat_detail/{userId} in the NavHost, and the chat effect compares the same
 * argument as a string.
 */
internal fun NavHostController.pushChatDetail(userId: Long) =
    navigate("chat_detail/$userId", PushChatDetailOptions)

internal fun NavHostController.pushMarriageMatch(userId: Long) =
    navigate("marriage_match/$userId", PushMarriageMatchOptions)

// The same, called as pushX(navController = …, userId = …) (another JVM name: same signature)
@JvmName("pushProfileOf") internal fun pushProfile(navController: NavHostController, userId: Long) = navController.pushProfile(userId)
@JvmName("pushUserPostsOf") internal fun pushUserPosts(navController: NavHostController, userId: Long) = navController.pushUserPosts(userId)
@JvmName("pushChatDetailOf") internal fun pushChatDetail(navController: NavHostController, userId: Long) = navController.pushChatDetail(userId)
@JvmName("pushMarriageMatchOf") internal fun pushMarriageMatch(navController: NavHostController, userId: Long) = navController.pushMarriageMatch(userId)
