/*
 * Builds the post detail screen: the post body with likes, the comment list, a bottom composer
 * with a character counter out of 500 and an emoji grid, and dialogs for comment actions, copying,
 * deleting, sharing, reporting, real-name auth and full-screen images. PostDetailScreen gathers
 * PostViewModel and AuthViewModel flows plus many remember flags, and passes those state holders
 * to helper builders and action classes, which flip them. Each dialog is shown purely from those
 * flags. Error, report-success and toast messages are shown once and then cleared in the view
 * model. The postDetail* helpers read and write the same states, and the composables after the
 * screen render single pieces such as the post body, comment rows, avatars, forwarded posts, and
 * the copy and report dialogs.
 */
package com.teltera.net.ui.post

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.ui.auth.AuthViewModel

/**
 * 帖子详情页：帖子正文、评论列表、底部评论输入栏，以及菜单、分享、删除、举报、大图等弹窗
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(
    postId: Long,
    onBack: () -> Unit,
    onNavigateToReplies: (Comment) -> Unit,
    onNavigateToAuth: () -> Unit,
    viewModel: PostViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val postDetail = viewModel.postDetail.collectAsState()
    val comments = viewModel.comments.collectAsState()
    val currentUser = authViewModel.currentUser.collectAsState()
    // Together with the post id, this is the key that resyncs the local like state. A new version
    // for the same post still triggers a resync.
    val postDetailVersion = viewModel.postDetailVersion.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val toastMessage = viewModel.toastMessage.collectAsState()
    val showPostReportDialog = viewModel.showPostReportDialog.collectAsState()
    val showUserReportDialog = viewModel.showUserReportDialog.collectAsState()
    // The local like count and flag start at 0 and false until the detail loads, and are then
    // seeded by the effect below.
    val localLikeCount = remember { mutableIntStateOf(0) }
    val localIsLiked = remember { mutableStateOf(false) }
    val commentText = remember { mutableStateOf("") }
    val showAuthDialog = remember { mutableStateOf(false) }
    val showEmojiPicker = remember { mutableStateOf(false) }
    val showShareDialog = remember { mutableStateOf(false) }
    // Set by the top-bar actions and read by the delete-post confirmation.
    val selectedPost = remember { mutableStateOf<Post?>(null) }
    val showDeletePostConfirmDialog = remember { mutableStateOf(false) }
    val showCommentMenu = remember { mutableStateOf(false) }
    val selectedComment = remember { mutableStateOf<Comment?>(null) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val showCopyDialog = remember { mutableStateOf(false) }
    // URL of the image shown full-screen; null hides the viewer.
    val fullScreenImage = remember { mutableStateOf<String?>(null) }
    val isSavingImage = remember { mutableStateOf(false) }
    // This scope is tied to the composition and is handed to the image save action.
    val saveScope = rememberCoroutineScope()
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on postId, so the detail and the current user are fetched again only when another post
    // is opened.
    LaunchedEffect(postId) {
        viewModel.getPostDetail(postId)
        authViewModel.getCurrentUser()
    }
    // 本地点赞状态跟随帖子详情（切换帖子或点赞结果返回时）
    LaunchedEffect(postDetail.value?.id, postDetailVersion.value) {
        // While the detail is null, the local values keep whatever they held. Example: a post with
        // likeCount 12 and isLiked true sets 12 and true.
        postDetail.value?.let {
            localLikeCount.intValue = it.likeCount
            localIsLiked.value = it.isLiked
        }
    }
    // Only Error and ReportSuccess produce a toast. Each is followed by resetUiState, so the toast
    // fires once per state.
    LaunchedEffect(uiState.value) {
        when (val state = uiState.value) {
            is PostUiState.Error -> {
                Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                viewModel.resetUiState()
            }
            is PostUiState.ReportSuccess -> {
                Toast.makeText(context, "举报已提交，感谢您的反馈", Toast.LENGTH_SHORT).show()
                viewModel.resetUiState()
            }
            else -> {}
        }
    }
    // Clearing after showing sets the key back to null, so the relaunched effect does nothing.
    LaunchedEffect(toastMessage.value) {
        toastMessage.value?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearToastMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("动态详情") },
                navigationIcon = { BackButtonContent(onBack) },
                actions = {
                    PostDetailTopBarActions(postDetail, currentUser, showShareDialog, viewModel, selectedPost, showDeletePostConfirmDialog)(this)
                }
            )
        },
        bottomBar = {
            Surface(tonalElevation = 3.dp) {
                // imePadding on the column keeps the text field, counter and emoji grid above the
                // keyboard.
                Column(modifier = Modifier.fillMaxWidth().imePadding().padding(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Every edit passes through CommentTextLimiter before reaching
                        // commentText.
                        OutlinedTextField(
                            value = commentText.value,
                            onValueChange = CommentTextLimiter(commentText),
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("写评论...") },
                            maxLines = 4
                        )
                        // The toggle gets the keyboard controller along with the picker flag.
                        IconButton(onClick = EmojiPickerToggle(keyboardController, showEmojiPicker)) {
                            EmojiIconContent(showEmojiPicker)()
                        }
                        // Send is disabled for empty or whitespace-only drafts. The submit action
                        // is given the user, the draft and both dialog flags.
                        IconButton(
                            onClick = CommentSubmitAction(viewModel, postId, currentUser, commentText, showEmojiPicker, showAuthDialog),
                            enabled = commentText.value.isNotBlank()
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Send, "发送")
                        }
                    }
                    // The counter uses String.length, which counts UTF-16 units, so many emoji
                    // count as two. Example: a 12-unit draft shows 12/500.
                    Text(
                        text = "${commentText.value.length}/500",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.align(Alignment.End)
                    )
                    if (showEmojiPicker.value) {
                        // Picked emoji are written into commentText through EmojiAppender.
                        EmojiGrid(EmojiAppender(commentText))
                    }
                }
            }
        }
    ) { paddingValues ->
        if (postDetail.value == null) {
            // A spinner is shown while postDetail is null.
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The list builder gets the state holders rather than values, so its like, image and
            // long-press actions update this screen's state.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
                content = PostDetailListContent(
                    postDetail, localLikeCount, localIsLiked, currentUser, viewModel, fullScreenImage,
                    comments, onNavigateToReplies, selectedComment, showCommentMenu
                )
            )
        }
    }

    // 评论长按菜单
    val menuComment = selectedComment.value
    // isMine decides whether the menu offers delete or report. The menu needs both the flag and a
    // selected comment.
    if (showCommentMenu.value && menuComment != null) {
        val isMine = currentUser.value?.id == menuComment.userId
        AlertDialog(
            onDismissRequest = { showCommentMenu.value = false },
            title = { Text(menuComment.userName ?: "用户") },
            text = {
                Column {
                    // Copy closes the menu and opens the copy dialog, which reads menuComment.
                    TextButton(onClick = { showCommentMenu.value = false; showCopyDialog.value = true }) { Text("复制") }
                    if (isMine) {
                        TextButton(onClick = { showCommentMenu.value = false; showDeleteConfirmDialog.value = true }) { Text("删除") }
                    } else {
                        // Builds a minimal User from the comment's author fields, with the profile
                        // fields null. The user report dialog further down is driven by the view
                        // model's showUserReportDialog flow.
                        TextButton(onClick = {
                            showCommentMenu.value = false
                            viewModel.showUserReportDialog(
                                User(
                                    id = menuComment.userId, nickname = menuComment.userName, avatar = menuComment.userAvatar,
                                    gender = null, age = null, education = null, maritalStatus = null, province = null, city = null
                                )
                            )
                        }) { Text("举报用户") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showCommentMenu.value = false }) { Text("取消") } }
        )
    }
    // selectedComment stays set after the menu closes, so copy still has the comment's text.
    if (showCopyDialog.value && menuComment != null) {
        CopyTextDialog(menuComment.content, showCopyDialog)
    }
    // DeleteCommentAction gets selectedComment and the flag together with postId.
    if (showDeleteConfirmDialog.value && selectedComment.value != null) {
        AlertDialog(
            onDismissRequest = DismissDeleteCommentDialog(showDeleteConfirmDialog),
            title = { Text("删除评论") },
            text = { Text("确定要删除这条评论吗？") },
            confirmButton = { TextButton(onClick = DeleteCommentAction(viewModel, postId, selectedComment, showDeleteConfirmDialog)) { Text("删除") } },
            dismissButton = { TextButton(onClick = DismissDeleteCommentDialog(showDeleteConfirmDialog)) { Text("取消") } }
        )
    }
    // DeletePostAction also gets onBack, along with the post chosen in the top bar.
    if (showDeletePostConfirmDialog.value && selectedPost.value != null) {
        AlertDialog(
            onDismissRequest = DismissDeletePostDialog(showDeletePostConfirmDialog),
            title = { Text("删除动态") },
            text = { Text("确定要删除这条动态吗？") },
            confirmButton = { TextButton(onClick = DeletePostAction(viewModel, onBack, selectedPost, showDeletePostConfirmDialog)) { Text("删除") } },
            dismissButton = { TextButton(onClick = DismissDeletePostDialog(showDeletePostConfirmDialog)) { Text("取消") } }
        )
    }
    val sharePost = postDetail.value
    if (showShareDialog.value && sharePost != null) {
        // The share URL is ApiConfig.baseUrl + "posts/" + id. No slash is inserted, so the base's
        // last character decides how the path joins. Example: id 42 appends "posts/42".
        val url = ApiConfig.baseUrl + "posts/" + sharePost.id
        // Missing author names fall back to 用户.
        val title = (sharePost.authorName ?: "用户") + "的动态"
        // The description is the markdown content flattened to plain text and cut to its first 50
        // characters.
        val desc = parseMarkdown(sharePost.content).text.take(50)
        AlertDialog(
            onDismissRequest = DismissShareDialog(showShareDialog),
            title = { Text("分享到微信") },
            text = {
                Row(horizontalArrangement = Arrangement.SpaceEvenly, modifier = Modifier.fillMaxWidth()) {
                    // Both targets get the same URL, title and description, plus the flag so the
                    // dialog can be closed.
                    TextButton(onClick = ShareToSessionAction(context, url, title, desc, showShareDialog)) { Text("微信好友") }
                    TextButton(onClick = ShareToTimelineAction(context, url, title, desc, showShareDialog)) { Text("朋友圈") }
                }
            },
            confirmButton = { TextButton(onClick = DismissShareDialog(showShareDialog)) { Text("取消") } }
        )
    }
    // Real-name prompt, raised through showAuthDialog, which the submit action receives.
    RealNameRequiredDialog(showAuthDialog, onNavigateToAuth)
    // Report types are collected only while the dialog is shown. Submitting closes the dialog
    // before the report is sent.
    if (showPostReportDialog.value) {
        val reportTypes = viewModel.reportTypes.collectAsState()
        ReportReasonDialog("举报动态", reportTypes.value, viewModel::dismissPostReportDialog) { reason, description ->
            viewModel.dismissPostReportDialog()
            viewModel.reportPost(reason, description)
        }
    }
    // Same flow for users: the reasons come from a separate flow, and submitting dismisses the
    // dialog before calling reportUser.
    if (showUserReportDialog.value) {
        val reasons = viewModel.userReportReasons.collectAsState()
        ReportReasonDialog("举报用户", reasons.value, viewModel::dismissUserReportDialog) { reason, description ->
            viewModel.dismissUserReportDialog()
            viewModel.reportUser(reason, description)
        }
    }
    // usePlatformDefaultWidth = false lets the viewer fill the screen. Tapping the image or
    // dismissing clears the URL and closes the viewer.
    fullScreenImage.value?.let { url ->
        Dialog(
            onDismissRequest = { fullScreenImage.value = null },
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                AsyncImage(
                    model = url,
                    contentDescription = "大图",
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().clickable { fullScreenImage.value = null }
                )
                // The button is disabled while isSavingImage is true, which blocks repeated saves.
                // The action gets that flag and the composition scope.
                Button(
                    onClick = SaveImageClickAction(saveScope, context, url, isSavingImage),
                    enabled = !isSavingImage.value,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp)
                ) {
                    Text(if (isSavingImage.value) "保存中..." else "保存图片")
                }
            }
        }
    }
}

/**
 * 帖子正文：作者、图文内容、点赞与评论数
 */
@Composable
fun PostDetailContent(
    post: Post,
    currentUser: User?,
    isLiked: Boolean,
    onLikeToggle: () -> Unit,
    onImageClick: (String) -> Unit
) {
    // Top padding separates the post body from the app bar.
    Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        PostAuthorRow(post.authorAvatar, post.authorName, post.createdAt)
        Spacer(modifier = Modifier.height(12.dp))
        // Renders nothing for posts that are not forwards.
        OriginalPostBlock(post)
        // Int.MAX_VALUE as the limit means every image is rendered.
        MixedContentRenderer(
            content = post.content,
            images = post.images,
            maxImages = Int.MAX_VALUE,
            onImageClick = onImageClick
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onLikeToggle) {
                Icon(
                    imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    contentDescription = if (isLiked) "取消点赞" else "点赞",
                    tint = if (isLiked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The count comes from post, while the icon uses the isLiked parameter.
            Text("${post.likeCount}")
            Spacer(modifier = Modifier.width(16.dp))
            Icon(Icons.Outlined.ChatBubbleOutline, "评论数", tint = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(modifier = Modifier.width(4.dp))
            Text("${post.commentCount}")
        }
    }
}

/**
 * 评论行：作者、内容、图片、查看回复、点赞；长按打开评论菜单
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommentItem(
    comment: Comment,
    onViewReplies: (Comment) -> Unit = CommentItemLambda1,
    onLikeClick: (Comment) -> Unit = CommentItemLambda2,
    isLiked: Boolean,
    likeCount: Int,
    currentUser: User?,
    onLongPress: (Comment) -> Unit = CommentItemLambda3,
    onImageClick: (String) -> Unit = CommentItemLambda4
) {
    // Taps do nothing; only a long press on the row does something, by opening the menu.
    Row(
        modifier = Modifier.fillMaxWidth().combinedClickable(onClick = {}, onLongClick = { onLongPress(comment) })
    ) {
        PostAvatar(comment.userAvatar, 36.dp)
        Spacer(modifier = Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(comment.userName ?: "用户", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Text(comment.content, style = MaterialTheme.typography.bodyMedium)
            // A null image list is treated as empty, so the image strip is skipped.
            val images = comment.images.orEmpty()
            if (images.isNotEmpty()) {
                Spacer(modifier = Modifier.height(6.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Keys use each image's string form, so duplicate URLs in one comment would
                    // collide.
                    items(
                        count = images.size,
                        key = CommentItemsKeyLambda({ it.toString() }, images),
                        contentType = CommentItemsContentTypeLambda(CommentItemsNullContentType, images)
                    ) { index -> CommentItemImage(images, onImageClick)(this, index) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(comment.createdAt, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(modifier = Modifier.weight(1f))
                // A null replyCount counts as 0. Example: 3 shows 查看3条回复, while 0 or null shows
                // 回复.
                val replyCount = comment.replyCount ?: 0
                TextButton(onClick = { onViewReplies(comment) }) {
                    Text(if (replyCount > 0) "查看${replyCount}条回复" else "回复")
                }
                IconButton(onClick = { onLikeClick(comment) }) {
                    Icon(
                        imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = if (isLiked) "取消点赞评论" else "点赞评论",
                        tint = if (isLiked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(18.dp)
                    )
                }
                Text("$likeCount", style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/** 圆形头像；没有头像时为纯色圆 */
@Composable
internal fun PostAvatar(url: String?, size: Dp, modifier: Modifier = Modifier) {
    // Clipped to a circle. The surfaceVariant background shows when url is null and behind the
    // image until it draws.
    Box(modifier = modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)) {
        if (url != null) {
            AsyncImage(model = url, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
    }
}

/** 作者头像、昵称和发布时间 */
@Composable
internal fun PostAuthorRow(avatar: String?, name: String?, time: String, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        PostAvatar(avatar, 40.dp)
        Spacer(modifier = Modifier.width(10.dp))
        Column {
            Text(name ?: "用户", fontWeight = FontWeight.Bold)
            Text(time, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** 转发的帖子：显示原帖作者和内容 */
@Composable
internal fun OriginalPostBlock(post: Post) {
    // Returns early, adding no text or spacer, when there is no original post.
    val original = post.originalPost ?: return
    // A missing nickname falls back to 用户 and missing content to an empty string. Markdown is
    // flattened to plain text.
    Text(
        text = "转发自 @" + (original.author?.nickname ?: "用户") + "：" + parseMarkdown(original.content ?: "").text,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(8.dp)
    )
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * 选择并复制文字：全选、复制选中部分、关闭
 */
@Composable
internal fun CopyTextDialog(text: String, showToolbar: MutableState<Boolean>) {
    // Keyed on text, so a different comment resets the field and clears any old selection.
    val textFieldValue = remember(text) { mutableStateOf(TextFieldValue(text)) }
    val clipboardManager = LocalClipboardManager.current
    // Recomputed on each recomposition from the field's selection; a collapsed selection (cursor
    // only) means nothing to copy.
    val hasSelection = !textFieldValue.value.selection.collapsed
    AlertDialog(
        onDismissRequest = HideToolbarAction(showToolbar),
        title = { Text("复制文字") },
        text = {
            OutlinedTextField(
                value = textFieldValue.value,
                onValueChange = { textFieldValue.value = it },
                readOnly = true,
                modifier = Modifier.fillMaxWidth()
            )
        },
        confirmButton = {
            Row {
                TextButton(onClick = SelectAllAction(text, textFieldValue)) { Text("全选") }
                // Copies first, then hides the dialog. It is enabled only while some text is
                // selected.
                TextButton(
                    onClick = {
                        CopySelectionAction(hasSelection, text, clipboardManager, textFieldValue)()
                        HideToolbarAction(showToolbar)()
                    },
                    enabled = hasSelection
                ) { with(CopyButtonContent(hasSelection)) { invoke() } }
            }
        },
        dismissButton = { TextButton(onClick = HideToolbarAction(showToolbar)) { Text("关闭") } }
    )
}

/**
 * 举报弹窗：选择理由并填写说明（说明为空时不提交）
 */
@Composable
internal fun ReportReasonDialog(
    title: String,
    reasons: List<String>,
    onDismiss: () -> Unit,
    onSubmit: (reason: String, description: String?) -> Unit
) {
    // The reason starts empty, so submit stays disabled until one is chosen. These states are not
    // keyed on reasons or title.
    val selectedReason = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Both the row and the radio button set the same reason, so tapping either selects
                // it.
                reasons.forEach { reason ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(
                            selected = selectedReason.value == reason,
                            onClick = { selectedReason.value = reason }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selectedReason.value == reason, onClick = { selectedReason.value = reason })
                        Text(reason)
                    }
                }
                // Only the reason is required. A blank description is passed on as null rather
                // than blocking submit.
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    placeholder = { Text("补充说明（选填）") },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSubmit(selectedReason.value, description.value.ifBlank { null }) },
                enabled = selectedReason.value.isNotEmpty()
            ) { Text("提交举报") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

// 详情页状态的读写（PostDetailScreen 的 remember / collectAsState 局部变量）
internal fun postDetailPost(postDetail: State<Post?>): Post? = postDetail.value
internal fun postDetailComments(comments: State<List<Comment>>): List<Comment> = comments.value
internal fun postDetailCurrentUser(currentUser: State<User?>): User? = currentUser.value
internal fun postDetailCommentText(commentText: MutableState<String>): String = commentText.value
/**
 * The setters write straight into the screen's MutableState, so the next recomposition shows the
 * new value.
 */
internal fun postDetailSetCommentText(commentText: MutableState<String>, value: String) { commentText.value = value }
internal fun postDetailSetShowAuthDialog(showAuthDialog: MutableState<Boolean>, value: Boolean) { showAuthDialog.value = value }
internal fun postDetailShowEmojiPicker(showEmojiPicker: MutableState<Boolean>): Boolean = showEmojiPicker.value
internal fun postDetailSetShowEmojiPicker(showEmojiPicker: MutableState<Boolean>, value: Boolean) { showEmojiPicker.value = value }
internal fun postDetailSetShowCommentMenu(showCommentMenu: MutableState<Boolean>, value: Boolean) { showCommentMenu.value = value }
/**
 * selectedComment stays set after the menu closes, and the copy and delete dialogs rely on that.
 */
internal fun postDetailSetSelectedComment(selectedComment: MutableState<Comment?>, value: Comment) { selectedComment.value = value }
internal fun postDetailSetFullScreenImage(fullScreenImage: MutableState<String?>, value: String) { fullScreenImage.value = value }

/** 实名认证提示（详情页与回复页共用）：去认证或取消 */
@Composable
internal fun RealNameRequiredDialog(showAuthDialog: MutableState<Boolean>, onNavigateToAuth: () -> Unit) {
    // Renders nothing while the flag is false. Cancel and dismiss use DismissAuthDialog, and
    // confirm uses DismissAuthDialogAndNavigate with the navigation callback.
    if (showAuthDialog.value) {
        AlertDialog(
            onDismissRequest = DismissAuthDialog(showAuthDialog),
            title = { Text("需要实名认证") },
            text = { Text("发帖、评论、聊天功能需要完成实名认证") },
            confirmButton = { TextButton(onClick = DismissAuthDialogAndNavigate(onNavigateToAuth, showAuthDialog)) { Text("去认证") } },
            dismissButton = { TextButton(onClick = DismissAuthDialog(showAuthDialog)) { Text("取消") } }
        )
    }
}
