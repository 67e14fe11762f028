/*
 * Shows another user's profile, loaded by id through UserProfileViewModel: a coloured header with
 * avatar and overflow menu, basic and expandable detail rows, and two action buttons at the
 * bottom. View-model flows are collected as Compose state, and dialog flags are kept in remembered
 * local state. Messages from the view model go either into the open report dialog or to a
 * snackbar, and are then cleared. The follow, block and life-photo dialogs are opened by the
 * overflow menu, which receives their MutableState holders. Those dialogs are drawn after the
 * Scaffold, so they sit above the whole screen.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.User
import com.teltera.net.ui.auth.AuthViewModel
import com.teltera.net.ui.components.AvatarPreviewDialog
import com.teltera.net.ui.components.InfoRow
import com.teltera.net.ui.components.LifePhotosDialog
import com.teltera.net.ui.components.getBodyTypeLabel
import com.teltera.net.ui.components.getHousingLabel
import com.teltera.net.ui.components.getIncomeLabel
import coil.compose.AsyncImage

/**
 * userId drives both the load and whether the bottom buttons appear. Every navigation callback
 * defaults to a no-op, and both view models come from Hilt unless a caller passes them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserProfileScreen(
    userId: Long,
    onBack: () -> Unit,
    onNavigateToUserPosts: (Long) -> Unit = {},
    onSpeedMatch: (User) -> Unit = {},
    onSendMessage: (User) -> Unit = {},
    onNavigateToAuth: () -> Unit = {},
    viewModel: UserProfileViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // Each collectAsState recomposes the screen whenever its flow emits, so everything below reads
    // the latest snapshot.
    val user by viewModel.user.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val showReportDialog by viewModel.showReportDialog.collectAsState()
    val reportReasons by viewModel.reportReasons.collectAsState()
    // The signed-in user is used only to derive isRealNameVerified, which gates the two bottom
    // buttons.
    val currentUser by authViewModel.currentUser.collectAsState()

    // Keyed on userId, this runs on first composition and again only when the id changes, not on
    // every recomposition. The retry button calls load itself.
    LaunchedEffect(userId) {
        viewModel.load(userId)
    }

    // 举报对话框内反馈状态
    var reportSubmitting by remember { mutableStateOf(false) }
    // Text and error flag shown inside the report dialog. They are set by the toastMessage effect
    // below.
    var reportResultMessage by remember { mutableStateOf<String?>(null) }
    var reportResultError by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // 举报对话框打开时在对话框内反馈，否则用 Snackbar 提示
    LaunchedEffect(toastMessage) {
        // A null message does nothing. A non-null one is shown in the report dialog if it is open,
        // and as a snackbar otherwise.
        toastMessage?.let {
            if (showReportDialog) {
                reportSubmitting = false
                reportResultMessage = it
                // The error flag comes from an exact string comparison with the success text. Any
                // other message, even one with the same meaning in other words, is shown as an
                // error.
                reportResultError = it != "举报已提交，感谢您的反馈"
            } else {
                snackbarHostState.showSnackbar(it)
            }
            // The effect restarts only when toastMessage changes, so the same text emitted twice
            // with no change in between would not be shown again.
            viewModel.clearToastMessage()
        }
    }

    var showDetail by remember { mutableStateOf(false) }
    var showAvatarPreview by remember { mutableStateOf(false) }
    // Held as a MutableState object rather than only a delegate because the holder is passed to
    // the menu content, which can set it. The `by` delegate on the next line reads the same state.
    val showLifePhotosState = remember { mutableStateOf(false) }
    var showLifePhotos by showLifePhotosState
    val showUnfollowConfirmState = remember { mutableStateOf(false) }
    var showUnfollowConfirm by showUnfollowConfirmState
    val showBlockConfirmState = remember { mutableStateOf(false) }
    var showBlockConfirm by showBlockConfirmState
    var showAuthDialog by remember { mutableStateOf(false) }
    // False when no user is signed in, or when the flag is false.
    val isRealNameVerified = currentUser?.realNameVerified == true

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { pv ->
        val user = user
        // When the user is null, a spinner shows while loading. If loading has stopped, a failure
        // message with retry and back buttons shows instead.
        if (user == null) {
            Box(modifier = Modifier.fillMaxSize().padding(pv), contentAlignment = Alignment.Center) {
                if (isLoading) CircularProgressIndicator()
                else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("加载用户资料失败", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
                        Spacer(Modifier.height(12.dp))
                        Button(onClick = { viewModel.load(userId) }) { Text("重新加载") }
                        Spacer(Modifier.height(12.dp))
                        TextButton(onClick = onBack) { Text("返回") }
                    }
                }
            }
            // Ends the Scaffold content early so the profile layout below is never composed
            // without a user.
            return@Scaffold
        }

        Column(modifier = Modifier.fillMaxSize().padding(pv)) {
            // 顶部头像区域 - 紧凑布局
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary)
                    .statusBarsPadding()
                    .padding(bottom = 20.dp)
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.TopStart).padding(start = 4.dp, top = 4.dp).size(40.dp)
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = Color.White) }

                // Menu visibility lives inside the header Box and is passed on as a holder, so the
                // menu content can close the menu itself.
                val menuExpanded = remember { mutableStateOf(false) }
                var showMenu by menuExpanded
                Box(modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp)) {
                    IconButton(
                        onClick = { showMenu = true },
                        modifier = Modifier.size(40.dp)
                    ) {
                        Icon(
                            Icons.Default.MoreVert,
                            contentDescription = "更多",
                            tint = Color.White
                        )
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false }
                    ) {
                        // The menu body is built from the profile pieces: follow, posts, life
                        // photos, report and block.
                        UserProfileMenuContent(
                            user.isFollowed, viewModel, menuExpanded, showUnfollowConfirmState, onNavigateToUserPosts,
                            user, showLifePhotosState, user.isBlocked, showBlockConfirmState
                        )(this)
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 48.dp, end = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Both the image and the placeholder open the avatar preview. In the
                    // placeholder case the dialog receives a null avatar URL.
                    if (user.avatar != null) {
                        AsyncImage(
                            model = user.avatar, contentDescription = null,
                            modifier = Modifier.size(88.dp).clip(CircleShape).clickable { showAvatarPreview = true },
                            contentScale = androidx.compose.ui.layout.ContentScale.Crop
                        )
                    } else {
                        Box(
                            modifier = Modifier.size(88.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.3f)).clickable { showAvatarPreview = true },
                            contentAlignment = Alignment.Center
                        ) {
                            // Shows the first character of the nickname, or 'U' when the nickname
                            // is null or empty, because firstOrNull returns null for an empty
                            // string. For example, "Lin" gives "L".
                            Text((user.nickname?.firstOrNull() ?: 'U').toString(), color = Color.White, style = MaterialTheme.typography.headlineMedium)
                        }
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    Column {
                        // Only a null nickname falls back to 匿名用户. An empty string shows as empty
                        // text.
                        Text(user.nickname ?: "匿名用户", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        if (user.realNameVerified) {
                            Spacer(modifier = Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Favorite, null, Modifier.size(14.dp), tint = Color.White)
                                Spacer(modifier = Modifier.width(4.dp))
                                Text("已实名认证", color = Color.White, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }

            // weight(1f) gives this scrolling column whatever height is left between the header
            // and the button row. Long profiles therefore scroll while the buttons stay put.
            Column(modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp)) {
                Text("基本资料", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The gender row is always shown: 1 → 男, 2 → 女, and any other value, including
                    // 0, → 未填写. The rows below appear only when their field is non-null.
                    InfoRow(Icons.Default.Person, "性别", when (user.gender) { 1 -> "男"; 2 -> "女"; else -> "未填写" })
                    user.age?.let { InfoRow(Icons.Default.DateRange, "年龄", "${it}岁") }
                    user.height?.let { InfoRow(Icons.Default.Star, "身高", "${it}cm") }
                    user.education?.let { InfoRow(Icons.Default.Star, "学历", it) }
                    user.maritalStatus?.let { InfoRow(Icons.Default.Favorite, "婚姻状况", it) }
                    user.childrenStatus?.let {
                        // Values outside 0–2 still produce a row, labelled 未填写.
                        val cs = when (it) { 0 -> "无孩"; 1 -> "有孩归自己"; 2 -> "有孩归对方"; else -> "未填写" }
                        InfoRow(Icons.Default.Person, "子女情况", cs)
                    }
                    user.monthlyIncome?.let { InfoRow(Icons.Default.Star, "月收入", getIncomeLabel(it)) }
                    user.occupation?.let { InfoRow(Icons.Default.Star, "职业", it) }
                    // Province and city are combined when both are present. For example, 浙江 and 杭州
                    // give "浙江 杭州". If only one is present it is used alone; if neither is, loc is
                    // null and the row is skipped.
                    val loc = when {
                        user.province != null && user.city != null -> "${user.province} ${user.city}"
                        user.province != null -> user.province
                        user.city != null -> user.city
                        else -> null
                    }
                    loc?.let { InfoRow(Icons.Default.LocationOn, "所在地", it) }
                    // A declaration that is empty or whitespace-only is hidden, the same as a null
                    // one.
                    user.datingDeclaration?.let { if (it.isNotBlank()) InfoRow(Icons.Default.Star, "交友宣言", it) }
                }

                Spacer(Modifier.height(16.dp))
                // showDetail uses remember, not rememberSaveable, so the expanded state resets
                // when the activity is recreated.
                TextButton(onClick = { showDetail = !showDetail }, modifier = Modifier.fillMaxWidth()) {
                    Text(if (showDetail) "收起详细资料" else "查看更多资料")
                    Icon(if (showDetail) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown, null)
                }

                if (showDetail) {
                    Spacer(Modifier.height(8.dp))
                    Text("详细资料", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(12.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        user.bodyType?.let { InfoRow(Icons.Default.Person, "体型", getBodyTypeLabel(it)) }
                        user.housingStatus?.let { InfoRow(Icons.Default.Home, "住房情况", getHousingLabel(it)) }
                        user.carStatus?.let { InfoRow(Icons.Default.DirectionsCar, "买车情况", if (it) "已购车" else "未购车") }
                        // Lists are joined with 、. For example, ["开朗", "细心"] gives "开朗、细心". An
                        // empty list hides the row.
                        user.personalityTraits?.let { if (it.isNotEmpty()) InfoRow(Icons.Default.Star, "性格特征", it.joinToString("、")) }
                        user.hobbies?.let { if (it.isNotEmpty()) InfoRow(Icons.Default.Star, "兴趣爱好", it.joinToString("、")) }
                    }
                }
            }

            // 底部按钮（userId 有效时显示）
            if (userId > 0) {
                // This row exists only for a positive userId. navigationBarsPadding keeps it clear
                // of the system navigation bar.
                Row(
                    modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons are disabled while the profile is blocked. For an unverified
                    // viewer, a tap opens the verification prompt instead of calling the callback.
                    OutlinedButton(
                        onClick = {
                            if (isRealNameVerified) onSpeedMatch(user)
                            else showAuthDialog = true
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !user.isBlocked,
                        shape = RoundedCornerShape(8.dp)
                    ) { Text("邀约见面") }
                    Button(
                        onClick = {
                            if (isRealNameVerified) onSendMessage(user)
                            else showAuthDialog = true
                        },
                        modifier = Modifier.weight(1f),
                        enabled = !user.isBlocked,
                        shape = RoundedCornerShape(8.dp)
                    ) { Text("发送消息") }
                }
            }
        }
    }

    // 头像预览
    if (showAvatarPreview) {
        // This sits outside the Scaffold, where the non-null local shadow is not in scope, so user
        // is read as nullable here.
        AvatarPreviewDialog(avatarUrl = user?.avatar, onDismiss = { showAvatarPreview = false })
    }

    // 生活照
    if (showLifePhotos) {
        // Falls back to 用户 when there is no nickname. Null photos are passed straight through to
        // the dialog.
        LifePhotosDialog(photos = user?.lifePhotos, nickname = user?.nickname ?: "用户", onDismiss = { showLifePhotos = false })
    }

    // 取消关注确认
    if (showUnfollowConfirm) {
        // Confirm calls toggleFollow and then closes the dialog. Dismissing by tapping outside or
        // pressing cancel only closes it.
        AlertDialog(
            onDismissRequest = { showUnfollowConfirm = false },
            confirmButton = { TextButton(onClick = { viewModel.toggleFollow(); showUnfollowConfirm = false }) { Text("确定") } },
            dismissButton = { TextButton(onClick = { showUnfollowConfirm = false }) { Text("取消") } },
            title = { Text("确认取消关注") },
            text = { Text("确定要取消对「${user?.nickname ?: "该用户"}」的关注吗？") }
        )
    }

    // 拉黑/取消拉黑确认
    if (showBlockConfirm) {
        // Title and body follow the current isBlocked value, so the same dialog serves for both
        // blocking and unblocking. toggleBlock is called before the dialog closes.
        AlertDialog(
            onDismissRequest = { showBlockConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.toggleBlock()
                    showBlockConfirm = false
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showBlockConfirm = false }) { Text("取消") } },
            title = { Text(if (user?.isBlocked == true) "确认取消拉黑" else "确认拉黑", fontWeight = FontWeight.Bold) },
            text = { Text(if (user?.isBlocked == true) "确定要取消拉黑「${user?.nickname ?: "该用户"}」吗？" else "拉黑后双方无法聊天和发送速配信息，确定要继续吗？") }
        )
    }

    // 举报对话框
    if (showReportDialog) {
        // Visibility is passed as true because the surrounding if already controls it. The first
        // and third lambdas both dismiss through the view model and clear the local feedback, so
        // reopening the dialog starts without an old result.
        ReportDialog(
            true,
            {
                viewModel.dismissReportDialog()
                reportSubmitting = false
                reportResultMessage = null
            },
            { reason, description ->
                reportSubmitting = true
                reportResultMessage = null
                viewModel.reportUser(reason, description)
            },
            {
                viewModel.dismissReportDialog()
                reportSubmitting = false
                reportResultMessage = null
            },
            reportReasons,
            isSubmitting = reportSubmitting,
            resultMessage = reportResultMessage,
            isError = reportResultError
        )
    }

    // 实名认证引导弹窗
    if (showAuthDialog) {
        // Confirm closes the prompt before navigating to the auth screen. 稍后 only closes it,
        // leaving the buttons gated.
        AlertDialog(
            onDismissRequest = { showAuthDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showAuthDialog = false
                    onNavigateToAuth()
                }) { Text("去登录") }
            },
            dismissButton = { TextButton(onClick = { showAuthDialog = false }) { Text("稍后") } },
            title = { Text("需要实名认证") },
            text = { Text("发送消息需要实名认证成功并登录后才可以，是否需要去登录？") }
        )
    }
}
