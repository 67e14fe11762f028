/*
 * Shows the community feed as a paged list and lets the user open a post, open an author's profile
 * or forward a post. Post data comes from the paging flow in viewModel.posts. Its item count and
 * load states drive both the list and the centred empty, loading or error overlay. One-off results
 * arrive through toastMessage, uiState and the navigateToProfile flow. Each toast is followed by
 * clearToastMessage or resetUiState, so a later result with the same value can trigger again. The
 * forward dialog is driven only by the local forwardTarget state: setting it opens the dialog for
 * that post, and clearing it closes the dialog.
 */
package com.teltera.net.ui.post

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User
import com.teltera.net.ui.auth.AuthViewModel

/**
 * 社区页：分页加载的全部帖子，可发帖、进入详情、查看作者主页和转发
 *
 * @param onNavigateToNearby 附近入口（本应用没有附近数据，调用方传入空操作）
 * @param onNavigateToSecondhand 二手入口（本应用没有二手数据，调用方传入空操作）
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostListScreen(
    onNavigateToDetail: (Long) -> Unit,
    onNavigateToPublish: () -> Unit,
    onNavigateToNearby: () -> Unit,
    onNavigateToSecondhand: () -> Unit,
    onSpeedMatch: (User) -> Unit,
    onSendMessage: (User) -> Unit,
    onNavigateToRealNameAuth: () -> Unit,
    onNavigateToUserProfile: (Long) -> Unit,
    viewModel: PostViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    // The LazyPagingItems give itemCount, indexed access and loadState. Reading posts[index] in
    // the list below also tells Paging which position is being shown, so it can load the next
    // page.
    val posts = viewModel.posts.collectAsLazyPagingItems()
    // This stays null until getCurrentUser has produced a user, so an author tap made before then
    // passes a null gender to showAuthorDetail.
    val currentUser by authViewModel.currentUser.collectAsState()
    val uiState by viewModel.uiState.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    // A non-null value means the forward dialog is open for that post. The state survives
    // recomposition but not activity recreation, because it uses remember rather than
    // rememberSaveable.
    var forwardTarget by remember { mutableStateOf<Post?>(null) }
    val context = LocalContext.current

    // The Unit key runs this fetch once, when the screen enters composition, and not on later
    // recompositions.
    LaunchedEffect(Unit) { authViewModel.getCurrentUser() }
    // 作者主页（仅异性可看）：ViewModel 判断后发出用户 id
    LaunchedEffect(Unit) { viewModel.navigateToProfile.collect { onNavigateToUserProfile(it) } }
    // The effect is keyed on the message text. Clearing it after the toast lets the same text,
    // when sent again, change the key and show again; without the clear, a repeated identical
    // message would not restart the effect.
    LaunchedEffect(toastMessage) {
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }
    // This uses the same show-then-reset pattern as the toast above, for forward results and
    // errors. All other states are ignored here.
    LaunchedEffect(uiState) {
        // The value is copied into a local because uiState is a delegated property, and Kotlin
        // cannot smart-cast it to Error to read message.
        when (val state = uiState) {
            is PostUiState.ForwardSuccess -> {
                Toast.makeText(context, "转发成功", Toast.LENGTH_SHORT).show()
                viewModel.resetUiState()
            }
            is PostUiState.Error -> {
                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                viewModel.resetUiState()
            }
            else -> {}
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("社区") },
                actions = {
                    IconButton(onClick = onNavigateToPublish) { Icon(Icons.Filled.Edit, "发布动态") }
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                // Keys come from post.id, so ids must be unique across all loaded pages, because
                // LazyColumn rejects duplicate keys. A null item is a placeholder that has not
                // loaded yet, and it renders nothing.
                items(count = posts.itemCount, key = posts.itemKey { it.id }) { index ->
                    posts[index]?.let { post ->
                        PostListItem(
                            post = post,
                            onClick = { onNavigateToDetail(post.id) },
                            onAuthorClick = { viewModel.showAuthorDetail(post.authorId, currentUser?.gender) },
                            onForward = { forwardTarget = post }
                        )
                    }
                }
                // A footer spinner is added only while the next page is appending. It is not shown
                // for the first load, which the overlay below handles.
                if (posts.loadState.append is LoadState.Loading) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        }
                    }
                }
            }
            // For example, when itemCount is 0: refresh Loading shows a centred spinner, Error
            // shows a tap-to-retry text, and NotLoading shows the empty message. When any items
            // exist, nothing is overlaid, even if the refresh failed.
            val refresh = posts.loadState.refresh
            if (posts.itemCount == 0) {
                when (refresh) {
                    is LoadState.Loading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    is LoadState.Error -> Text(
                        text = "加载失败，点击重试",
                        modifier = Modifier.align(Alignment.Center).clickable { posts.retry() }
                    )
                    is LoadState.NotLoading -> Text("暂无动态", modifier = Modifier.align(Alignment.Center))
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and exists only while forwardTarget is set. When it
    // closes, the remembered text leaves composition, so every opening starts with an empty field.
    forwardTarget?.let { post ->
        var forwardText by remember(post.id) { mutableStateOf("") }
        // Confirm turns blank input into null, so "   " is sent as no comment. The dialog closes
        // at once, and the outcome comes back later through uiState.
        AlertDialog(
            onDismissRequest = { forwardTarget = null },
            title = { Text("转发动态") },
            text = {
                OutlinedTextField(
                    value = forwardText,
                    onValueChange = { forwardText = it },
                    placeholder = { Text("说点什么...") },
                    modifier = Modifier.fillMaxWidth()
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.forwardPost(post.id, forwardText.ifBlank { null })
                    forwardTarget = null
                }) { Text("转发") }
            },
            dismissButton = { TextButton(onClick = { forwardTarget = null }) { Text("取消") } }
        )
    }
}

/** 帖子列表中的一条：作者、内容预览（最多一张图）、点赞 / 评论 / 转发数 */
@Composable
private fun PostListItem(post: Post, onClick: () -> Unit, onAuthorClick: () -> Unit, onForward: () -> Unit) {
    // The whole card opens the detail screen. The author row has its own clickable, and that inner
    // handler takes the tap, so tapping the author opens the profile check instead.
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(12.dp)) {
            PostAuthorRow(post.authorAvatar, post.authorName, post.createdAt, Modifier.clickable(onClick = onAuthorClick))
            Spacer(modifier = Modifier.height(8.dp))
            OriginalPostBlock(post)
            // Image taps go to the same detail navigation as the card, and the text preview is
            // limited to 5 lines.
            MixedContentRenderer(content = post.content, images = post.images, maxLines = 5, onImageClick = { onClick() })
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (post.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = "点赞数",
                    tint = if (post.isLiked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(18.dp)
                )
                Text(" ${post.likeCount}", style = MaterialTheme.typography.labelMedium)
                Spacer(modifier = Modifier.width(16.dp))
                Icon(Icons.Outlined.ChatBubbleOutline, "评论数", Modifier.size(18.dp), MaterialTheme.colorScheme.onSurfaceVariant)
                Text(" ${post.commentCount}", style = MaterialTheme.typography.labelMedium)
                // The weighted spacer takes up all leftover width, which pushes the forward button
                // and its count to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                IconButton(onClick = onForward) { Icon(Icons.Filled.Share, "转发", Modifier.size(18.dp)) }
                Text("${post.forwardCount}", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
