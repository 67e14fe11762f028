/*
 * Shows the message hub with three tabs chosen by ChatViewModel.selectedTab: index 0 lists
 * conversations, 1 lists system notifications with an unread badge, and any other value lists
 * followed users. Delete and detail dialogs are driven by local MutableStates that are handed to
 * the list builders and then read and reset by the dialogs at the end of ChatListScreen. Private
 * message and speed match run through a gate that calls the action only when AuthViewModel's
 * current user is real-name verified, and otherwise opens an authentication prompt. On Android 13
 * and later, a notification-permission rationale is offered once per saved state, and the denial
 * result records whether the system can still ask in-app. ChatListItemWithLongPress and
 * SystemNotificationItem draw single rows that open on a tap and offer deletion on a long press.
 */
package com.teltera.net.ui.chat

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.ChatUser
import com.teltera.net.data.model.SystemNotification
import com.teltera.net.data.model.User
import com.teltera.net.ui.auth.AuthViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 消息页：聊天 / 系统通知 / 关注 三个标签，以及通知权限引导和实名认证引导弹窗。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    onNavigateToChat: (Long) -> Unit,
    onNavigateToUserProfile: (Long) -> Unit,
    chatViewModel: ChatViewModel = hiltViewModel(),
    onSpeedMatch: (User) -> Unit = {},
    onNavigateToRealNameAuth: () -> Unit = {},
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val effectiveViewModel = chatViewModel
    val context = LocalContext.current
    val selectedTab by effectiveViewModel.selectedTab.collectAsState()
    // These two stay as State objects because they are passed to the list builders; the other
    // flows are unwrapped here.
    val contacts = effectiveViewModel.contacts.collectAsState()
    val systemNotifications = effectiveViewModel.systemNotifications.collectAsState()
    val followingList by effectiveViewModel.followingList.collectAsState()
    val followingLoading by effectiveViewModel.followingLoading.collectAsState()
    val unreadNotificationCount by effectiveViewModel.unreadNotificationCount.collectAsState()
    // Until a user is loaded this is null, and the gate below treats null the same as unverified.
    val currentUser by authViewModel.currentUser.collectAsState()

    // Each delete dialog needs both a selected item and a show flag; these states are handed to
    // the list builders, and the dialogs at the end of the function read and reset them.
    val selectedContactForDelete = remember { mutableStateOf<ChatUser?>(null) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val selectedNotificationForDetail = remember { mutableStateOf<SystemNotification?>(null) }
    val selectedNotificationForDelete = remember { mutableStateOf<SystemNotification?>(null) }
    val showDeleteNotifDialog = remember { mutableStateOf(false) }
    val showAuthDialog = remember { mutableStateOf(false) }

    // 通知权限引导（Android 13+ 未授权时提示一次）
    val showNotificationRationaleDialog = rememberSaveable(init = RationaleDialogStateFactory)
    // rememberSaveable keeps these flags across configuration changes and state restore, so a
    // rotation does not raise the prompt again.
    val notificationPermanentlyDenied = rememberSaveable(init = NotificationPermanentlyDeniedInitializer)
    val notificationPromptHandled = rememberSaveable(init = NotificationPromptHandledInitializer)
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) {
            // After a refusal, a false result from shouldShowRequestPermissionRationale is taken
            // as a permanent denial. When the context is not an Activity, the flag is set to
            // false, and a grant leaves it unchanged.
            notificationPermanentlyDenied.value = (context as? Activity)?.let {
                !ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.POST_NOTIFICATIONS)
            } ?: false
        }
    }
    LaunchedEffect(Unit) {
        // The rationale is shown only if it was not handled before, on API 33 or later, and while
        // the permission is missing. The handled flag is set in every case, so on API 30, or after
        // one showing, the prompt never appears again while the saved state lasts.
        if (!notificationPromptHandled.value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            showNotificationRationaleDialog.value = true
        }
        notificationPromptHandled.value = true
    }

    // Reloads the open tab each time the messages tab is shown (e.g. back from a chat).
    LaunchedEffect(Unit) { effectiveViewModel.selectTab(selectedTab) }

    // 私信、速配需要实名认证
    val gated: (() -> Unit) -> Unit = { action ->
        if (currentUser?.realNameVerified == true) action() else ShowAuthDialogAction(showAuthDialog)()
    }
    // chatClick and profileClick wrap the navigation callbacks for a following row; chatClick is
    // reached only through the gate.
    val chatClick = ChatClickHandler(onNavigateToChat)
    val profileClick = UserProfileClickHandler(onNavigateToUserProfile)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息") },
                actions = {
                    if (selectedTab == 1 && unreadNotificationCount > 0) {
                        // Mark-all-read appears only on the notifications tab and only while the
                        // unread count is above zero.
                        TextButton(onClick = { effectiveViewModel.markAllNotificationsRead() }) { Text("全部已读") }
                    }
                    IconButton(
                        onClick = when (selectedTab) {
                            // The refresh button follows the open tab: 1 and 2 use the helper
                            // actions, and any other index reloads the contacts.
                            1 -> SystemNotificationsAction(effectiveViewModel)
                            2 -> FollowingListRefresher(effectiveViewModel)
                            else -> ({ effectiveViewModel.getContacts() })
                        }
                    ) { Icon(Icons.Default.Refresh, contentDescription = "刷新") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The tab row takes selectedTab as its index, and every tab click goes back through
            // selectTab rather than setting local state.
            TabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { effectiveViewModel.selectTab(0) }, text = { Text("聊天") })
                Tab(
                    selected = selectedTab == 1,
                    onClick = { effectiveViewModel.selectTab(1) },
                    text = {
                        BadgedBox(badge = { if (unreadNotificationCount > 0) Badge { Text("$unreadNotificationCount") } }) {
                            Text("系统通知")
                        }
                    }
                )
                Tab(selected = selectedTab == 2, onClick = { effectiveViewModel.selectTab(2) }, text = { Text("关注") })
            }
            when (selectedTab) {
                // Each tab shows a centered hint in place of an empty list. The following tab
                // checks loading before emptiness, so a spinner wins while data loads.
                0 -> if (contacts.value.isEmpty()) EmptyListHint("暂无聊天") else LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = ContactsListBuilder(contacts, effectiveViewModel, onNavigateToChat, selectedContactForDelete, showDeleteDialog)
                )
                1 -> if (systemNotifications.value.isEmpty()) EmptyListHint("暂无系统通知") else LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = NotificationsListBuilder(
                        systemNotifications, effectiveViewModel, selectedNotificationForDetail,
                        selectedNotificationForDelete, showDeleteNotifDialog
                    )
                )
                else -> if (followingLoading) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else if (followingList.isEmpty()) {
                    EmptyListHint("暂无关注")
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Rows fall back to 用户 followed by the id when the nickname is null, so a
                        // user with id 42 and no nickname reads 用户42, while the avatar then gets
                        // an empty name.
                        items(followingList) { user ->
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable { profileClick(user) }
                                    .padding(horizontal = 16.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ChatAvatar(user.avatar, user.nickname ?: "", null)
                                Spacer(Modifier.width(12.dp))
                                Text(user.nickname ?: "用户${user.id}", modifier = Modifier.weight(1f), maxLines = 1)
                                // Private message and speed match go through the real-name gate;
                                // unfollow is sent directly with the user's id.
                                TextButton(onClick = { gated { chatClick(user) } }) { Text("私信") }
                                TextButton(onClick = { gated { onSpeedMatch(user) } }) { Text("速配") }
                                TextButton(onClick = { effectiveViewModel.unfollowUser(user.id) }) { Text("取消关注") }
                            }
                        }
                    }
                }
            }
        }
    }

    if (showDeleteDialog.value) {
        // The contact is read when the dialog composes. If it is null, the text falls back to 对方
        // and confirming only closes the dialog.
        val contact = selectedContactForDelete.value
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = { Text("删除会话") },
            text = { Text("确定删除与「${contact?.nickname ?: "对方"}」的聊天记录吗？") },
            confirmButton = {
                TextButton(onClick = {
                    contact?.let { effectiveViewModel.deleteConversation(it.userId) }
                    showDeleteDialog.value = false
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }) { Text("取消") } }
        )
    }

    // Here the selected notification itself acts as the show flag; both dismissing and the button
    // set it back to null.
    selectedNotificationForDetail.value?.let { notification ->
        AlertDialog(
            onDismissRequest = { selectedNotificationForDetail.value = null },
            title = { Text(notification.title) },
            text = { Text(notification.content) },
            confirmButton = { TextButton(onClick = { selectedNotificationForDetail.value = null }) { Text("知道了") } }
        )
    }

    if (showDeleteNotifDialog.value) {
        // If no notification is selected, confirming just closes the dialog without a delete call.
        val notification = selectedNotificationForDelete.value
        AlertDialog(
            onDismissRequest = { showDeleteNotifDialog.value = false },
            title = { Text("删除通知") },
            text = { Text("确定删除这条通知吗？") },
            confirmButton = {
                TextButton(onClick = {
                    notification?.let { effectiveViewModel.deleteNotification(it.id) }
                    showDeleteNotifDialog.value = false
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { showDeleteNotifDialog.value = false }) { Text("取消") } }
        )
    }

    // The confirm button hands both the navigation callback and the show flag to
    // AuthDialogDismissAction, while cancel only clears the flag.
    if (showAuthDialog.value) {
        AlertDialog(
            onDismissRequest = { showAuthDialog.value = false },
            title = { Text("需要实名认证") },
            text = { Text("发帖、评论、聊天功能需要完成实名认证") },
            confirmButton = { TextButton(onClick = AuthDialogDismissAction(onNavigateToRealNameAuth, showAuthDialog)) { Text("去认证") } },
            dismissButton = { TextButton(onClick = { showAuthDialog.value = false }) { Text("取消") } }
        )
    }

    // Both the dialog text and the confirm button receive notificationPermanentlyDenied, and the
    // confirm button also gets the context and the permission launcher.
    if (showNotificationRationaleDialog.value) {
        AlertDialog(
            onDismissRequest = DismissNotificationRationale(showNotificationRationaleDialog),
            title = { Text("开启消息通知") },
            text = { NotificationPermissionText(notificationPermanentlyDenied) },
            confirmButton = {
                NotificationPermissionButton(context, notificationPermissionLauncher, showNotificationRationaleDialog, notificationPermanentlyDenied)
            },
            dismissButton = { NotificationRationaleButton(showNotificationRationaleDialog) }
        )
    }
}

/**
 * Returns the fixed label used for the rationale's decline action.
 */
internal fun notificationRationaleActionLabel(): String = "暂不开启"

@Composable
private fun EmptyListHint(text: String) {
    // Centers the hint in all the space it is given, in the onSurfaceVariant color.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * A new formatter is built on each call, using the default locale and time zone; for example,
 * 09:05 local time on the third of March formats as 03-03 09:05, with no year shown.
 */
private fun formatChatTime(millis: Long): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

/** 会话行：点击进入聊天，长按菜单删除会话 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChatListItemWithLongPress(contact: ChatUser, onClick: () -> Unit, onDelete: () -> Unit) {
    // The menu flag belongs to this row alone; the DropdownMenu shares the row's Box so that it
    // anchors to the row.
    val showContextMenu = remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier.fillMaxWidth()
                .combinedClickable(onClick = onClick, onLongClick = { showContextMenu.value = true })
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ChatAvatar(contact.avatar, contact.nickname ?: "", null)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // A null nickname falls back to 用户 followed by the userId, and a null last message
                // shows as empty text.
                Text(contact.nickname ?: "用户${contact.userId}", fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(
                    contact.lastMessage ?: "",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // A time of 0 or less hides the time, and the unread badge appears only for counts
                // above zero.
                if (contact.lastMessageTime > 0) {
                    Text(formatChatTime(contact.lastMessageTime), style = MaterialTheme.typography.labelSmall)
                }
                if (contact.unreadCount > 0) Badge { Text("${contact.unreadCount}") }
            }
        }
        DropdownMenu(expanded = showContextMenu.value, onDismissRequest = { showContextMenu.value = false }) {
            // Choosing the item hands onDelete and the menu flag to ContextMenuLongClickAction.
            DropdownMenuItem(text = { Text("删除会话") }, onClick = ContextMenuLongClickAction(onDelete, showContextMenu))
        }
    }
}

/** 系统通知行：未读加粗并带红点，点击查看，长按删除 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun SystemNotificationItem(notification: SystemNotification, onClick: () -> Unit, onDelete: () -> Unit) {
    // Works like the conversation row: a tap opens the notification, and a long press opens a
    // per-row delete menu anchored in the same Box.
    val showContextMenu = remember { mutableStateOf(false) }
    Box {
        Row(
            modifier = Modifier.fillMaxWidth()
                .combinedClickable(onClick = onClick, onLongClick = { showContextMenu.value = true })
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                // Unread titles are bold and read ones normal, always on a single line.
                Text(
                    notification.title,
                    fontWeight = if (notification.isRead) FontWeight.Normal else FontWeight.Bold,
                    maxLines = 1
                )
                Text(
                    notification.content,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // As in the conversation row, a creation time of 0 or less is not shown.
                if (notification.createTime > 0) {
                    Text(formatChatTime(notification.createTime), style = MaterialTheme.typography.labelSmall)
                }
            }
            // A Badge with no content serves as the unread dot at the row's end.
            if (!notification.isRead) Badge()
        }
        DropdownMenu(expanded = showContextMenu.value, onDismissRequest = { showContextMenu.value = false }) {
            DropdownMenuItem(text = { Text("删除") }, onClick = ContextMenuLongClickAction(onDelete, showContextMenu))
        }
    }
}
