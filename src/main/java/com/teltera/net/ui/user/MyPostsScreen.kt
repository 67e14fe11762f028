/*
 * Shows one user's posts as a paged list that PostViewModel supplies. Once the userId is positive
 * it is handed to the view model, and the screen renders the myPosts paging flow. The refresh
 * state and the item count pick one of four bodies: a spinner, an error with retry, the empty
 * message, or the list. The first three therefore appear only while nothing has loaded yet. Each
 * row is a MyPostItem card, and a tap passes that post's id to onPostClick.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.teltera.net.data.model.Post
import com.teltera.net.ui.post.PostViewModel

/**
 * 动态列表：userId 的帖子（我的动态，或 TA 的动态），分页加载，点击进入帖子详情。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyPostsScreen(
    userId: Long,
    onBack: () -> Unit,
    onPostClick: (Long) -> Unit,
    title: String = "我的动态",
    emptyMessage: String = "还没有发布动态",
    viewModel: PostViewModel = hiltViewModel()
) {
    // An id of 0 means the user is not known yet (my_posts before the current user has loaded).
    LaunchedEffect(userId) {
        // The effect is keyed on userId, so it runs again when the id changes, for example from 0
        // to the loaded id. Any id at or below 0 is skipped.
        if (userId > 0) viewModel.setMyUserId(userId)
    }
    // collectAsLazyPagingItems exposes the paging flow as items read by index. Reading an index
    // with get also tells the pager which rows are in use, which drives further page loads.
    val posts = viewModel.myPosts.collectAsLazyPagingItems()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // Only the refresh state is checked. A later page that is loading or has failed is not
            // shown here, and the rows already loaded stay as they are.
            val refresh = posts.loadState.refresh
            when {
                // The spinner shows only while the first load runs with no items. A refresh over
                // existing items keeps the list on screen.
                refresh is LoadState.Loading && posts.itemCount == 0 -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                refresh is LoadState.Error && posts.itemCount == 0 -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Falls back to 加载失败 when the exception carries no message.
                    Text(refresh.error.message ?: "加载失败", color = MaterialTheme.colorScheme.error)
                    // retry() asks the pager to repeat the failed load, which moves refresh back
                    // to Loading and so back to the spinner.
                    Button(onClick = { posts.retry() }) { Text("重试") }
                }
                // With zero items this branch is reached only when refresh is NotLoading, meaning
                // the load finished and returned nothing.
                posts.itemCount == 0 -> Text(
                    emptyMessage,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // peek reads an item for its key without triggering a load, and a placeholder
                    // (null) falls back to its index as the key. posts[index] in the body is a
                    // real access that drives paging, and a null placeholder draws nothing.
                    items(count = posts.itemCount, key = { index -> posts.peek(index)?.id ?: index }) { index ->
                        posts[index]?.let { post -> MyPostItem(post) { onPostClick(post.id) } }
                    }
                }
            }
        }
    }
}

/**
 * Draws one post as a card that is clickable as a whole. The content is cut to four lines with an
 * ellipsis, an image-count line appears only for posts with images, and a footer row shows time,
 * likes and comments.
 */
@Composable
private fun MyPostItem(post: Post, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(post.content, maxLines = 4, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
            // A null image list counts as 0, so the 图片 line is hidden for both null and empty
            // lists. For example, three images show [图片 3张].
            val imageCount = post.images?.size ?: 0
            if (imageCount > 0) {
                Text("[图片 ${imageCount}张]", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // createdAt is shown exactly as the model holds it, without formatting.
                Text(post.createdAt, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("赞 ${post.likeCount}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text("评论 ${post.commentCount}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
