/*
 * Renders the reply thread for one top-level comment: the comment card, its replies, a bottom
 * input bar, and long-press menus for replying to or deleting a reply. CommentReplyScreen keeps
 * its UI state in local remember values (draft text, the reply being answered, picker, auth and
 * menu flags, selected reply) and passes them to helper content builders. Replies and errors come
 * from PostViewModel flows, and the signed-in user comes from AuthViewModel. A long press sets
 * selectedReply and opens the menu; from there the user either targets that reply or opens a
 * delete confirmation that reads the same selectedReply. CommentReplyItem, CommentReplyCardContent
 * and EmptyRepliesPlaceholder render the single pieces.
 */
package com.teltera.net.ui.post

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.User
import com.teltera.net.ui.auth.AuthViewModel

/**
 * 评论回复页：一级评论卡片、它的全部回复，以及底部回复输入栏
 *
 * @param replyingToComment 本页展示的一级评论（由路由参数解码，解码失败时为 null）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentReplyScreen(
    postId: Long,
    commentId: Long,
    replyingToComment: Comment?,
    onBack: () -> Unit,
    onNavigateToAuth: () -> Unit = CommentReplyScreenAction1,
    viewModel: PostViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // The top-level comment comes from the caller, not from the view model. When it is null, no
    // input bar is shown.
    val parentComment = replyingToComment
    val replies = viewModel.commentReplies.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val currentUser = authViewModel.currentUser.collectAsState()
    // The draft lives only in this composition and is lost when the screen leaves it.
    val replyText = remember { mutableStateOf("") }
    // Null means the reply goes to the top-level comment itself. A Comment means the reply is
    // addressed to that reply.
    val replyingToReply = remember { mutableStateOf<Comment?>(null) }
    val showEmojiPicker = remember { mutableStateOf(false) }
    val showAuthDialog = remember { mutableStateOf(false) }
    // selectedReply outlives the menu: the delete confirmation still reads it after showReplyMenu
    // has been cleared.
    val selectedReply = remember { mutableStateOf<Comment?>(null) }
    val showReplyMenu = remember { mutableStateOf(false) }
    val showDeleteReplyConfirmDialog = remember { mutableStateOf(false) }
    val keyboardController = LocalSoftwareKeyboardController.current
    val context = LocalContext.current

    // Keyed on commentId, so replies and the current user are fetched again only when the thread
    // changes, not on every recomposition.
    LaunchedEffect(commentId) {
        viewModel.getCommentReplies(commentId)
        authViewModel.getCurrentUser()
    }
    // An Error state is shown once as a toast and then reset. The reset changes the key and
    // relaunches this effect with a non-error state, which does nothing. Other states are ignored
    // here.
    LaunchedEffect(uiState.value) {
        val state = uiState.value
        if (state is PostUiState.Error) {
            Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
            viewModel.resetUiState()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("评论回复") },
                navigationIcon = { CommentReplyScreenBackIcon(onBack)() }
            )
        },
        bottomBar = {
            if (parentComment != null) {
                // imePadding lifts the input bar above the soft keyboard.
                Surface(tonalElevation = 3.dp, modifier = Modifier.imePadding()) {
                    // The input content gets the same state holders this screen uses. Its changes
                    // to the draft, the reply target, the picker and the auth flag therefore show
                    // up directly in this screen's dialogs.
                    CommentReplyInputContent(
                        replyText, replyingToReply, parentComment, showEmojiPicker, currentUser, viewModel,
                        postId, commentId, showAuthDialog, uiState, keyboardController
                    )
                }
            }
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
            content = CommentReplyLazyContent(parentComment, selectedReply, showReplyMenu, replies, replyingToReply, viewModel, currentUser)
        )
    }

    // 回复长按菜单
    val menuReply = selectedReply.value
    // The menu needs both the flag and a selected reply. The local copy menuReply lets the
    // non-null smart cast work inside the dialog lambdas.
    if (showReplyMenu.value && menuReply != null) {
        AlertDialog(
            onDismissRequest = { showReplyMenu.value = false },
            title = { Text(menuReply.userName ?: "用户") },
            text = {
                Column {
                    // Choosing 回复 only sets the target. The text itself is sent from the input
                    // bar. Example: long-pressing the card passes the parent comment, its id
                    // equals parentComment.id, and so the target becomes null.
                    TextButton(onClick = {
                        showReplyMenu.value = false
                        // 长按一级评论时回复它本身，长按回复时回复那条回复
                        replyingToReply.value = if (menuReply.id == parentComment?.id) null else menuReply
                    }) { Text("回复") }
                    // Delete is offered only when the current user's id equals the reply's userId.
                    if (currentUser.value?.id == menuReply.userId) {
                        TextButton(onClick = {
                            showReplyMenu.value = false
                            showDeleteReplyConfirmDialog.value = true
                        }) { Text("删除") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showReplyMenu.value = false }) { Text("取消") } }
        )
    }
    // Confirming deletes selectedReply, which is still set after the menu has closed.
    if (showDeleteReplyConfirmDialog.value && selectedReply.value != null) {
        AlertDialog(
            onDismissRequest = CommentReplyScreenDismissDialog(showDeleteReplyConfirmDialog),
            title = { Text("删除回复") },
            text = { Text("确定要删除这条回复吗？") },
            confirmButton = { TextButton(onClick = CommentReplyScreenDeleteReply(viewModel, postId, selectedReply, showDeleteReplyConfirmDialog)) { Text("删除") } },
            dismissButton = { TextButton(onClick = CommentReplyScreenDismissDialog(showDeleteReplyConfirmDialog)) { Text("取消") } }
        )
    }
    // Shared real-name prompt. It appears whenever showAuthDialog is true; the input content is
    // given this flag.
    RealNameRequiredDialog(showAuthDialog, onNavigateToAuth)
}

/** 回复页顶部的一级评论卡片内容 */
@Composable
fun CommentReplyCardContent(comment: Comment) {
    // Card body: author row, then the full comment text.
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        PostAuthorRow(comment.userAvatar, comment.userName, comment.createdAt)
        Spacer(modifier = Modifier.height(8.dp))
        Text(comment.content, style = MaterialTheme.typography.bodyLarge)
    }
}

/** 没有回复时的占位 */
@Composable
fun EmptyRepliesPlaceholder() {
    // Centered and padded so the empty state stands out within the list.
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text("暂无回复", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * 回复行："A 回复 B"、内容、回复与点赞；长按打开回复菜单
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommentReplyItem(
    reply: Comment,
    parentCommentUserName: String?,
    onReplyToClick: (Comment) -> Unit = CommentReplyItemAction1,
    onLikeClick: (Comment) -> Unit = CommentReplyItemAction2,
    isLiked: Boolean,
    likeCount: Int,
    currentUser: User?,
    onLongPress: (Comment) -> Unit = CommentReplyItemAction3,
    onClick: () -> Unit = CommentReplyItemAction5
) {
    // combinedClickable sends taps to onClick and long presses to onLongPress with this reply. The
    // reply and like buttons inside handle their own clicks.
    Row(modifier = Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = { onLongPress(reply) })) {
        PostAvatar(reply.userAvatar, 32.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The addressee is the reply's own replyToCommentUserName, falling back to the parent
            // comment's author. When both are null, only the author's name is shown. Example:
            // author A, no replyTo name, parent author B gives "A 回复 B".
            val target = reply.replyToCommentUserName ?: parentCommentUserName
            Text(
                text = (reply.userName ?: "用户") + if (target != null) " 回复 $target" else "",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(reply.content, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(reply.createdAt, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(modifier = Modifier.weight(1f))
                TextButton(onClick = { onReplyToClick(reply) }) { Text("回复") }
                // isLiked and likeCount are parameters rather than fields of reply, so the icon,
                // tint and count show whatever the caller supplies.
                IconButton(onClick = { onLikeClick(reply) }) {
                    Icon(
                        imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = if (isLiked) "取消点赞回复" else "点赞回复",
                        tint = if (isLiked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                }
                Text("$likeCount", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** 本包使用的图标 */
object SafeIcons {
    /**
     * Uses the auto-mirrored arrow, so the icon flips in right-to-left layouts.
     */
    @Composable
    fun Back() {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
    }
}
