/*
 * Renders one conversation with the partner given by userId. On entry it marks the chat active,
 * clears and reloads messages from local storage and the network, and marks them read. The view
 * model's StateFlows drive the message list, the title, toasts and the report dialog. Screen-local
 * state for text, picked images, voice recording, playback and the full-screen viewer lives in
 * remembered MutableStates, which are passed by reference to ChatDetailInputLambda and
 * ChatMessagesBuilder, so those builders share the very state this screen reads. An image upload
 * is tracked by isUploadingImage and ends when uiState leaves Loading, and saving an image goes
 * through storagePermissionGate, which may defer the action until the permission result arrives.
 */
package com.teltera.net.ui.chat

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.teltera.net.data.model.User
import com.teltera.net.service.ChatForegroundService
import java.io.File
import kotlinx.coroutines.delay

/**
 * 聊天详情页：消息列表（ChatMessagesBuilder）+ 输入栏（ChatDetailInputLambda），
 * 全屏看图与保存、语音播放、举报对方。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatDetailScreen(
    userId: Long,
    onBack: () -> Unit,
    onAvatarClick: (Long) -> Unit,
    viewModel: ChatViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // The suppression covers the deprecation warning on LocalClipboardManager; the manager is
    // handed on to ChatMessagesBuilder for copying.
    @Suppress("DEPRECATION")
    val clipboardManager = LocalClipboardManager.current
    // Flows that are passed on to builders stay as State objects so the builders read .value
    // themselves; the delegated ones below are read only in this function.
    val messages = viewModel.messages.collectAsState()
    val partnerInfo = viewModel.partnerInfo.collectAsState()
    val uiState = viewModel.uiState.collectAsState()
    val currentUserId = viewModel.currentUserId.collectAsState()
    val currentUserNickname = viewModel.currentUserNickname.collectAsState()
    val currentUserAvatar = viewModel.currentUserAvatar.collectAsState()
    val toastMessage by viewModel.toastMessage.collectAsState()
    val showReportDialog by viewModel.showReportDialog.collectAsState()
    val reportReasons by viewModel.reportReasons.collectAsState()

    val messageText = remember { mutableStateOf("") }
    val selectedImageUri = remember { mutableStateOf<Uri?>(null) }
    // The picked image is kept both as its Uri and as bytes read once at pick time, and
    // cancelSelectedImage receives both so they are cleared together.
    val selectedImageBytes = remember { mutableStateOf<ByteArray?>(null) }
    val isUploadingImage = remember { mutableStateOf(false) }
    val isVoiceMode = remember { mutableStateOf(false) }
    val isRecording = remember { mutableStateOf(false) }
    val audioFile = remember { mutableStateOf<File?>(null) }
    val mediaRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    // Holds a System.currentTimeMillis value that the timer effect below subtracts from the
    // current time; recordingElapsed holds whole seconds since then.
    val recordingStartTime = remember { mutableStateOf(0L) }
    val recordingElapsed = remember { mutableStateOf(0) }
    val playingMessageId = remember { mutableStateOf<String?>(null) }
    // A non-null value shows FullScreenImageViewer on top of the screen, and the same String is
    // handed to AsyncImage as its model.
    val fullScreenImageModel = remember { mutableStateOf<String?>(null) }
    val isSavingImage = remember { mutableStateOf(false) }
    // Only a path under the app cache directory is built here; constructing a File does not create
    // the directory on disk.
    val voiceCacheDir = remember { File(context.cacheDir, "voice_cache") }

    // One player per screen, remembered across recompositions and shared by every voice row; the
    // DisposableEffect keyed on Unit hands it to ExoPlayerDisposable for when the screen leaves
    // composition.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    DisposableEffect(Unit) { ExoPlayerDisposable(exoPlayer) }

    // Keyed on userId, so opening another partner reruns the whole sequence. resetMessages runs
    // first so the previous partner's list is cleared before the local and remote loads start.
    LaunchedEffect(userId) {
        ChatForegroundService.setActiveChat(userId)
        viewModel.resetMessages()
        viewModel.loadPartnerInfo(userId)
        viewModel.getLocalMessages(userId)
        viewModel.getMessages(userId)
        viewModel.markAsRead(userId)
    }
    // ActiveChatEffect restarts whenever userId changes, so its dispose part runs for the old chat
    // before the new one starts.
    DisposableEffect(userId, effect = ActiveChatEffect)
    LaunchedEffect(Unit) {
        // Collection lasts as long as the screen stays composed; each connection state goes to
        // ChatDetailToggleCollector along with the view model and userId.
        viewModel.connectionState.collect(ChatDetailToggleCollector(viewModel, userId))
    }

    LaunchedEffect(toastMessage) {
        // Each non-null message is shown as a short toast, then any open report dialog is closed
        // and the view model is asked to clear the message.
        toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            if (showReportDialog) viewModel.dismissReportDialog()
            viewModel.clearToastMessage()
        }
    }

    // The upload ends when uiState leaves Loading; the preview stays on an error so it can be resent.
    LaunchedEffect(uiState.value, isUploadingImage.value) {
        // Example: if the state goes from Loading to Success, both the flag and the preview are
        // cleared; if it goes from Loading to Error, only the flag drops, while the Uri and bytes
        // remain.
        if (isUploadingImage.value && uiState.value !is ChatUiState.Loading) {
            isUploadingImage.value = false
            if (uiState.value !is ChatUiState.Error) cancelSelectedImage(selectedImageUri, selectedImageBytes)
        }
    }

    LaunchedEffect(isRecording.value) {
        // The loop restarts when recording toggles. For example, a start time of 10000 ms and a
        // current time of 12700 ms give 2 seconds. The value is refreshed every 200 ms and reset
        // to 0 once recording stops.
        while (isRecording.value) {
            recordingElapsed.value = ((System.currentTimeMillis() - recordingStartTime.value) / 1000).toInt()
            delay(200)
        }
        recordingElapsed.value = 0
    }

    val imagePickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // PickVisualMedia gives null when the user backs out, leaving any earlier pick in
            // place. If openInputStream returns null, the bytes become null while the Uri is still
            // set.
            selectedImageBytes.value = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            selectedImageUri.value = uri
        }
    }
    // Only a refusal is handled, with a toast; a grant runs nothing further here.
    val audioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (!granted) Toast.makeText(context, "需要录音权限才能发送语音", Toast.LENGTH_SHORT).show()
    }
    // Holds one save action while the system permission dialog is open; the result callback runs
    // it only on a grant and clears it in either case.
    val pendingStorageAction = remember { mutableStateOf<(() -> Unit)?>(null) }
    val storagePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingStorageAction.value?.invoke()
        pendingStorageAction.value = null
    }
    // From Android 10 on, saving to the gallery needs no storage permission.
    val storagePermissionGate: (() -> Unit) -> Unit = { action ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            action()
        } else {
            // Only the latest deferred action is kept, so a second request made before the result
            // arrives replaces the first.
            pendingStorageAction.value = action
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ChatDetailNicknameTitle(partnerInfo)() },
                navigationIcon = { ChatDetailBackIconButton(onBack)() },
                actions = {
                    var showMenu by remember { mutableStateOf(false) }
                    IconButton(onClick = { showMenu = true }) { Icon(Icons.Default.MoreVert, contentDescription = "更多") }
                    DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                        DropdownMenuItem(
                            text = { Text("举报") },
                            onClick = {
                                showMenu = false
                                partnerInfo.value?.let {
                                    // The report target is a User built from the partner's id,
                                    // nickname and avatar, with every other profile field null;
                                    // nothing happens before partnerInfo has loaded.
                                    viewModel.showReportDialog(
                                        User(id = it.userId, nickname = it.nickname, avatar = it.avatar, gender = null, age = null,
                                            education = null, maritalStatus = null, province = null, city = null)
                                    )
                                }
                            }
                        )
                    }
                }
            )
        },
        bottomBar = {
            Box(Modifier.navigationBarsPadding().imePadding()) {
                // The input bar gets the shared MutableStates and both launchers, and returns a
                // composable that is invoked at once.
                ChatDetailInputLambda(
                    selectedImageUri, selectedImageBytes, viewModel, userId, isUploadingImage, uiState,
                    imagePickerLauncher, isVoiceMode, isRecording, context, audioPermissionLauncher, audioFile,
                    mediaRecorder, recordingStartTime, recordingElapsed, messageText
                )()
            }
        }
    ) { padding ->
        val listState = rememberLazyListState()
        // Keyed on the message count, so the list jumps without animation to the last item
        // whenever the count changes, including on first load; an empty list is skipped because
        // index -1 is not valid.
        LaunchedEffect(messages.value.size) {
            if (messages.value.isNotEmpty()) listState.scrollToItem(messages.value.size - 1)
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = ChatMessagesBuilder(
                messages, userId, onAvatarClick, currentUserId, currentUserNickname, currentUserAvatar,
                partnerInfo, playingMessageId, exoPlayer, context, voiceCacheDir, fullScreenImageModel,
                storagePermissionGate, isSavingImage, clipboardManager, viewModel
            )
        )
    }

    // The viewer is drawn outside the Scaffold as its own Dialog whenever a model is set;
    // dismissing it goes through ClearFullScreenImage.
    fullScreenImageModel.value?.let { imageModel ->
        FullScreenImageViewer(
            imageModel = imageModel,
            onDismiss = ClearFullScreenImage(fullScreenImageModel),
            onSave = SaveImageAction(imageModel, storagePermissionGate, context, isSavingImage)
        )
    }

    if (showReportDialog) {
        // Both fields are remembered inside this branch, so they start empty each time the dialog
        // opens.
        var selectedReason by remember { mutableStateOf("") }
        var description by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { viewModel.dismissReportDialog() },
            title = { Text("举报用户") },
            text = {
                Column {
                    // One radio row per reason. Selection compares strings, so two equal reasons
                    // would both show as selected.
                    reportReasons.forEach { reason ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { selectedReason = reason },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = selectedReason == reason, onClick = { selectedReason = reason })
                            Text(reason)
                        }
                    }
                    // A blank description is sent as null, and the submit button stays disabled
                    // until a reason is picked.
                    OutlinedTextField(
                        value = description,
                        onValueChange = { description = it },
                        label = { Text("补充说明（选填）") }
                    )
                }
            },
            confirmButton = {
                // The dialog closes when the result toast arrives.
                TextButton(
                    onClick = { viewModel.reportUser(selectedReason, description.ifBlank { null }) },
                    enabled = selectedReason.isNotEmpty()
                ) { Text("提交") }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissReportDialog() }) { Text("取消") } }
        )
    }
}

/** 全屏看图：双指缩放、双击放大、长按保存，单击关闭 */
@Composable
internal fun FullScreenImageViewer(imageModel: String, onDismiss: () -> Unit, onSave: (() -> Unit)?) {
    // Zoom and pan are owned by this viewer and start at scale 1 with zero offset each time it
    // opens; the gesture handlers write them and graphicsLayer reads them.
    val scale = remember { mutableStateOf(1f) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    val showSaveConfirm = remember { mutableStateOf(false) }
    // usePlatformDefaultWidth = false lets the dialog cover the whole screen instead of the
    // platform's default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    // Taps and transforms use separate pointerInput blocks keyed on Unit, so their
                    // gesture coroutines are not restarted on recomposition. A single tap
                    // dismisses the viewer, and a long press hands onSave and the confirm flag to
                    // LongPressSaveRequest.
                    detectTapGestures(
                        onTap = { onDismiss() },
                        onDoubleTap = DoubleTapZoom(scale, offsetX, offsetY),
                        onLongPress = LongPressSaveRequest(onSave, showSaveConfirm)
                    )
                }
                .pointerInput(Unit) { detectTransformGestures(onGesture = ZoomPanGesture(scale, offsetX, offsetY)) },
            contentAlignment = Alignment.Center
        ) {
            // Scale and offset are applied at draw time through graphicsLayer, so zooming does not
            // re-measure the image; ContentScale.Fit keeps the whole image visible at scale 1.
            AsyncImage(
                model = imageModel,
                contentDescription = "全屏图片",
                modifier = Modifier.fillMaxWidth().graphicsLayer(
                    scaleX = scale.value,
                    scaleY = scale.value,
                    translationX = offsetX.value,
                    translationY = offsetY.value
                ),
                contentScale = ContentScale.Fit
            )
        }
        // The confirm dialog sits inside the viewer's Dialog, so it opens above the black image
        // layer, and both of its buttons receive the same showSaveConfirm flag.
        if (showSaveConfirm.value) {
            AlertDialog(
                onDismissRequest = DismissSaveConfirm(showSaveConfirm),
                title = { Text("保存图片") },
                text = { Text("将这张图片保存到相册？") },
                confirmButton = { TextButton(onClick = ConfirmSaveAction(onSave, showSaveConfirm)) { Text("保存") } },
                dismissButton = { TextButton(onClick = DismissSaveConfirm(showSaveConfirm)) { Text("取消") } }
            )
        }
    }
}
