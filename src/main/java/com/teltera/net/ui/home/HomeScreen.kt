/*
 * Builds the home page from the view model's flows: announcements, the three matching entries, the
 * latest members row and the latest posts, all inside one lazy list. Tapping a member asks the
 * view model to load details, and a non-null selected member opens the detail dialog. From that
 * dialog, follow, block, report, profile, speed-match and message actions go back to the view
 * model or out to the caller. Report state and toast text also live in the view model; this screen
 * shows them and calls back to dismiss or clear them. The matching section keeps its own
 * auth-prompt state and stores a blocked navigation as a pending action.
 */
package com.teltera.net.ui.home

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.MutableState
import coil.compose.AsyncImage
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User
import com.teltera.net.ui.components.MemberDetailDialog

/**
 * 首页：公告、速配入口、最新异性会员（点开为会员详情弹窗）、最新动态。
 */
@Composable
fun HomeScreen(
    onNavigateToMarriageMatching: () -> Unit,
    onNavigateToGroupMatching: () -> Unit,
    onNavigateToMyMatching: () -> Unit,
    onNavigateToAllMembers: () -> Unit,
    onNavigateToMemberDetail: (Long) -> Unit,
    onNavigateToCommunity: () -> Unit,
    onNavigateToPostDetail: (Long) -> Unit,
    onSpeedMatch: (User) -> Unit,
    onSendMessage: (User) -> Unit,
    onNavigateToRealNameAuth: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // These four stay as State objects and are passed unread into HomeLazyColumnContent; the
    // values below use delegation and are read here in this function.
    val announcements = viewModel.announcements.collectAsState()
    val currentUser = viewModel.currentUser.collectAsState()
    val latestMembers = viewModel.latestMembers.collectAsState()
    val latestPosts = viewModel.latestPosts.collectAsState()
    // While this is non-null, the member detail dialog is composed.
    val selectedMember by viewModel.selectedMember.collectAsState()
    val showReportDialog by viewModel.showReportDialog.collectAsState()
    val reportReasons by viewModel.reportReasons.collectAsState()
    val blockedUserIds by viewModel.blockedUserIds.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val context = LocalContext.current

    // The effect reruns only when toastMessage changes, and a null value shows nothing. The toast
    // is shown before clearToastMessage is called.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }

    // The caller's onNavigateToMemberDetail is not passed into the list; it is used only from the
    // dialog's view-profile action below.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = HomeLazyColumnContent(
            onNavigateToPostDetail = onNavigateToPostDetail,
            announcements = announcements,
            onNavigateToMarriageMatching = onNavigateToMarriageMatching,
            onNavigateToGroupMatching = onNavigateToGroupMatching,
            onNavigateToMyMatching = onNavigateToMyMatching,
            onNavigateToAuth = onNavigateToRealNameAuth,
            currentUser = currentUser,
            onNavigateToAllMembers = onNavigateToAllMembers,
            // A member tap opens the detail dialog; its "查看主页" leads on to the profile page.
            onNavigateToMemberDetail = viewModel::loadMemberDetail,
            latestMembers = latestMembers,
            onNavigateToAllPosts = onNavigateToCommunity,
            latestPosts = latestPosts
        )
    )

    // A member counts as blocked if the server flag says so or if their id is in the locally
    // collected set. For example, isBlocked false with the id in blockedUserIds gives true. The
    // block toggle uses this combined value to choose between unblock and block.
    selectedMember?.let { member ->
        val blocked = member.isBlocked || member.id in blockedUserIds
        MemberDetailDialog(
            member = member,
            currentUserRealNameVerified = currentUser.value?.realNameVerified == true,
            isBlocked = blocked,
            onDismiss = viewModel::clearSelectedMember,
            onToggleFollow = viewModel::toggleFollow,
            onReport = viewModel::showReportDialog,
            onToggleBlock = { if (blocked) viewModel.unblockUser(it) else viewModel.blockUser(it) },
            onViewProfile = { viewModel.clearSelectedMember(); onNavigateToMemberDetail(it) },
            onSpeedMatch = { viewModel.clearSelectedMember(); onSpeedMatch(it) },
            onSendMessage = { viewModel.clearSelectedMember(); onSendMessage(it) },
            onNavigateToAuth = { viewModel.clearSelectedMember(); onNavigateToRealNameAuth() }
        )
    }

    // Both cancelling and acknowledging a submitted report end in the same dismissReportDialog
    // call.
    if (showReportDialog) {
        ReportDialog(
            onDismiss = viewModel::dismissReportDialog,
            onConfirm = { reason, description -> viewModel.reportUser(reason, description) },
            onSuccess = viewModel::dismissReportDialog,
            reasons = reportReasons
        )
    }
}

/** 公告栏：至多 3 条，点击进入对应帖子详情。没有公告时不占位。 */
@Composable
fun AnnouncementBar(announcements: List<Post>, onAnnouncementClick: (Post) -> Unit) {
    // An empty list returns before any layout is emitted, so no card takes space.
    if (announcements.isEmpty()) return
    // The colour is read here in composable scope because the LazyListScope content lambda built
    // by AnnouncementRowContent is not itself composable.
    val accentColor = MaterialTheme.colorScheme.primary
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f))
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Notifications, contentDescription = "公告", tint = accentColor)
            Spacer(Modifier.width(8.dp))
            // Bounded height: a lazy list inside the home list's item may not be measured unbounded.
            LazyColumn(
                modifier = Modifier.heightIn(max = 96.dp),
                content = AnnouncementRowContent(announcements, onAnnouncementClick, accentColor)
            )
        }
    }
}

/** 公告标题：正文第一行非空文字。 */
fun getAnnouncementTitle(content: String): String =
    content.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() } ?: ""

/** 速配入口：婚恋速配与群发速配需要实名认证，我的速配不需要。 */
@Composable
fun MatchingButtonsSection(
    onNavigateToMarriageMatching: () -> Unit,
    onNavigateToGroupMatching: () -> Unit,
    onNavigateToMyMatching: () -> Unit = MatchingButtonsSectionNoOp,
    isKycVerified: Boolean,
    onNavigateToAuth: () -> Unit
) {
    // Holds the navigation a user was stopped from taking. It is filled by
    // matchingButtonsSectionWithAuthCheck when the user is unverified, and it is handed to both
    // auth-dialog handlers.
    val pendingAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val showAuthDialog = remember { mutableStateOf(false) }

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // The two gated buttons get click handlers built from their navigation callback, the
        // verification flag and both pieces of local state.
        MatchingButton(
            Icons.Default.Favorite, "婚恋速配",
            MarriageMatchingAuthClick(onNavigateToMarriageMatching, isKycVerified, pendingAction, showAuthDialog),
            Modifier.weight(1f)
        )
        MatchingButton(
            Icons.Default.People, "群发速配",
            GroupMatchingAuthClick(onNavigateToGroupMatching, isKycVerified, pendingAction, showAuthDialog),
            Modifier.weight(1f)
        )
        // The callback is passed straight through, with no verification step in between.
        MatchingButton(Icons.Default.Person, "我的速配", onNavigateToMyMatching, Modifier.weight(1f))
    }

    // Dismissing the dialog and pressing cancel use handlers built by the same builder from the
    // same two states.
    if (showAuthDialog.value) {
        AlertDialog(
            onDismissRequest = AuthDialogDismiss(showAuthDialog, pendingAction),
            confirmButton = {
                TextButton(onClick = AuthDialogConfirm(onNavigateToAuth, showAuthDialog, pendingAction)) {
                    Text("去认证", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = { TextButton(onClick = AuthDialogDismiss(showAuthDialog, pendingAction)) { Text("取消") } },
            title = { Text("需要实名认证", fontWeight = FontWeight.Bold) },
            text = { Text("速配功能需要完成实名认证") }
        )
    }
}

@Composable
private fun MatchingButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier) {
    // The Card itself takes the click, so the whole tile is the touch target.
    Card(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(12.dp)) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.size(6.dp))
            Text(label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
        }
    }
}

/** Verified users go on at once; others keep the action pending and see the auth dialog. */
internal fun matchingButtonsSectionWithAuthCheck(
    currentUserRealNameVerified: Boolean,
    pendingAction: MutableState<(() -> Unit)?>,
    showAuthDialog: MutableState<Boolean>,
    onAllowedNavigate: () -> Unit
) {
    // The pending action stored here is the same lambda a verified user would run at once, so
    // nothing about the target has to be rebuilt later.
    if (currentUserRealNameVerified) {
        onAllowedNavigate()
    } else {
        pendingAction.value = onAllowedNavigate
        showAuthDialog.value = true
    }
}

/** 最新会员：横向头像列表，不含自己。 */
@Composable
fun MembersSection(
    members: List<User>,
    currentUser: User?,
    onNavigateToAllMembers: () -> Unit,
    onNavigateToMemberDetail: (Long) -> Unit
) {
    // Filters out the current user by id. When currentUser is null, the comparison is against null
    // and no member is removed.
    val shown = members.filter { it.id != currentUser?.id }
    Column(modifier = Modifier.fillMaxWidth()) {
        SectionHeader("最新会员", "查看全部", onNavigateToAllMembers)
        // The placeholder appears when the filtered list is empty, including the case where the
        // only member was the current user.
        if (shown.isEmpty()) {
            Text("暂无会员", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = LatestMembersRowContent(shown, onNavigateToMemberDetail)
            )
        }
    }
}

@Composable
fun MemberAvatar(user: User, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(64.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // Only a null avatar falls back to the initial; an empty string is still handed to
            // AsyncImage.
            if (user.avatar != null) {
                AsyncImage(model = user.avatar, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                // firstOrNull covers both a null and an empty nickname: "" or null gives 'U', and
                // "Lin" gives "L".
                Text((user.nickname?.firstOrNull() ?: 'U').toString(), style = MaterialTheme.typography.titleMedium)
            }
        }
        // Limited to one line with an ellipsis so long nicknames fit the 64 dp column.
        Text(
            user.nickname ?: "匿名用户",
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** 最新动态：至多 10 条，"更多"进入社区。 */
@Composable
fun MemberPostsSection(
    posts: List<Post>,
    onNavigateToAllPosts: () -> Unit,
    onNavigateToPostDetail: (Long) -> Unit
) {
    // Renders every post it is given, in list order, inside a plain Column within the outer list
    // item; it does no limiting of its own.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionHeader("最新动态", "更多", onNavigateToAllPosts)
        // With an empty list the placeholder shows, and the loop below draws nothing.
        if (posts.isEmpty()) {
            Text("暂无动态", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
        posts.forEach { post ->
            Card(onClick = PostClick(onNavigateToPostDetail, post), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(post.authorName ?: "匿名用户", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.size(4.dp))
                    // Post text is cut to three lines with an ellipsis; the counts line below
                    // always shows, even at 0 likes and 0 comments.
                    Text(post.content, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.size(4.dp))
                    Text(
                        "${post.likeCount} 赞 · ${post.commentCount} 评论",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionHeader(title: String, actionLabel: String, onAction: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The title's weight takes all the free width, which pushes the action button to the right
        // end.
        Text(title, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = onAction) { Text(actionLabel) }
    }
}
