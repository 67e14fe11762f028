/*
 * Helpers for the chat detail screen, covering the input-bar icons, image picking with a preview
 * and upload, voice recording with upload, message copy, delete and recall, cached voice playback,
 * and double-tap zoom. The screen owns every MutableState, and these functions only read and write
 * them. startRecording must run before stopRecordingAndSend, because the recorder, output file and
 * start time live in the caller's states between the two calls. Voice playback checks a
 * per-message file in a cache folder, downloads it with OkHttp when it is missing or empty, and
 * then plays it.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Keyboard
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.util.resolveImageUrl
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

// ==================== 输入栏 ====================

internal fun onImagePickerClick(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
): () -> Unit = {
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

@Composable
internal fun AttachImageIcon() {
    Icon(Icons.Default.Image, contentDescription = "图片")
}

@Composable
internal fun SendIcon() {
    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送")
}

@Composable
internal fun MessagePlaceholder() {
    Text("输入消息...")
}

@Composable
internal fun VoiceModeIcon(isVoiceMode: Boolean) {
    // In voice mode the button offers the keyboard icon, and otherwise the microphone, so the icon
    // always shows the mode a tap switches to.
    if (isVoiceMode) Icon(Icons.Default.Keyboard, contentDescription = "键盘")
    else Icon(Icons.Default.Mic, contentDescription = "语音")
}

/** 已选图片预览：取消或发送 */
@Composable
internal fun SelectedImageCardContent(
    uri: Uri,
    selectedImageUri: MutableState<Uri?>,
    selectedImageBytes: MutableState<ByteArray?>,
    viewModel: ChatViewModel,
    userId: Long,
    isUploadingImage: MutableState<Boolean>
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = uri,
            contentDescription = "已选图片",
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.weight(1f))
        // Both buttons are disabled while an upload is running, so the selection cannot be cleared
        // or sent again mid-upload.
        TextButton(
            onClick = CancelSelectedImageAction(selectedImageUri, selectedImageBytes),
            enabled = !isUploadingImage.value
        ) { Text("取消") }
        Button(
            onClick = SendSelectedImageAction(selectedImageBytes, viewModel, userId, isUploadingImage, selectedImageUri),
            enabled = !isUploadingImage.value
        ) { with(UploadButtonLabel(isUploadingImage)) { Content() } }
    }
}

@Composable
internal fun ErrorMessageContent(message: String, viewModel: ChatViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            message,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
        TextButton(onClick = { viewModel.clearError() }) { Text("关闭") }
    }
}

internal fun cancelSelectedImage(
    selectedImageUri: MutableState<Uri?>,
    selectedImageBytes: MutableState<ByteArray?>
) {
    // The URI and bytes are always cleared together, so the preview and the upload data stay in
    // step.
    selectedImageUri.value = null
    selectedImageBytes.value = null
}

/**
 * Starts the upload; the screen clears the selection once uiState leaves Loading.
 */
internal fun sendSelectedImage(
    selectedImageBytes: MutableState<ByteArray?>,
    viewModel: ChatViewModel,
    userId: Long,
    isUploadingImage: MutableState<Boolean>,
    selectedImageUri: MutableState<Uri?>
) {
    // With no bytes loaded, this returns without setting the uploading flag. The buttons stay
    // enabled and nothing is sent.
    val bytes = selectedImageBytes.value ?: return
    isUploadingImage.value = true
    viewModel.uploadAndSendImage(userId, bytes)
}

// ==================== 语音录制 ====================

internal fun startRecording(
    context: Context,
    audioFile: MutableState<File?>,
    mediaRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingStartTime: MutableState<Long>
) {
    // createTempFile adds a unique part to the name, so every recording gets its own file in the
    // cache folder.
    val file = File.createTempFile("voice_record_", ".m4a", context.cacheDir)
    @Suppress("DEPRECATION")
    val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()
    try {
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
        // start. A call out of order throws, and the catch below handles it.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setOutputFile(file.absolutePath)
        recorder.prepare()
        recorder.start()
        // The states are written only after start succeeds. On failure, isRecording stays false
        // and no recorder or file is handed to the caller.
        mediaRecorder.value = recorder
        audioFile.value = file
        recordingStartTime.value = System.currentTimeMillis()
        isRecording.value = true
    } catch (e: Exception) {
        recorder.release()
        Toast.makeText(context, "录音失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

internal fun stopRecordingAndSend(
    mediaRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingStartTime: MutableState<Long>,
    audioFile: MutableState<File?>,
    viewModel: ChatViewModel,
    userId: Long
) {
    // Duration is in whole seconds and rounds down, so 2,999 ms becomes 2.
    val duration = ((System.currentTimeMillis() - recordingStartTime.value) / 1000).toInt()
    var stopped = true
    mediaRecorder.value?.let { recorder ->
        try { recorder.stop() } catch (_: Exception) { stopped = false }
        recorder.release()
    }
    // The states are reset before the file is checked, so the UI leaves recording mode even when
    // nothing is sent.
    mediaRecorder.value = null
    isRecording.value = false
    val file = audioFile.value ?: return
    audioFile.value = null
    // Uploads only a cleanly stopped, non-empty file. readBytes copies it into memory before the
    // delete below.
    if (stopped && file.exists() && file.length() > 0) {
        viewModel.uploadAudio(file.readBytes(), file.name, userId, duration)
    }
    // The temp file is deleted whether it was uploaded or not.
    file.delete()
}

// ==================== 消息列表 ====================

@Composable
internal fun chatDetailEmptyPlaceholder() {
    Text(
        "还没有消息，打个招呼吧",
        modifier = Modifier.fillMaxWidth().padding(32.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

internal val chatDetailIconContent: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

internal fun copyMessageText(clipboardManager: ClipboardManager, context: Context, msg: ChatMessage) {
    clipboardManager.setText(AnnotatedString(msg.content))
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

internal fun deleteMessage(viewModel: ChatViewModel, userId: Long, context: Context, msg: ChatMessage) {
    // The toast shows right after the call is made, not after the view model reports a result.
    viewModel.deleteMessage(userId, msg.id)
    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
}

internal fun recallMessage(viewModel: ChatViewModel, msg: ChatMessage) {
    viewModel.recallMessage(msg.id)
}

internal fun handleImageClick(fullScreenImageModel: MutableState<String?>, imageModel: String) {
    fullScreenImageModel.value = imageModel
}

internal fun handleImageLongPress(
    storagePermissionGate: (() -> Unit) -> Unit,
    context: Context,
    isSavingImage: MutableState<Boolean>,
    imageModel: String
) {
    saveImageToGallery(storagePermissionGate, context, isSavingImage, imageModel)
}

/**
 * Plays voice_{id}.m4a from the cache, downloading it there first when missing.
 */
internal fun playVoiceMessage(
    exoPlayer: ExoPlayer,
    context: Context,
    playingMessageId: MutableState<String?>,
    voiceCacheDir: File,
    id: String,
    url: String
) {
    // The cache file is named after the message id, so playing the same message again reuses the
    // download.
    val cachedFile = File(voiceCacheDir, "voice_$id.m4a")
    // This scope is not tied to the composition, so a download keeps running if the screen goes
    // away.
    CoroutineScope(Dispatchers.Main).launch {
        // A zero-length cached file counts as missing and is downloaded again.
        if (cachedFile.exists() && cachedFile.length() > 0) {
            playCachedVoiceMessage(exoPlayer, cachedFile, id, context, playingMessageId)
            return@launch
        }
        try {
            val bytes = withContext(Dispatchers.IO) {
                // If resolveImageUrl returns null, the raw URL is used. execute blocks, which is
                // why it runs on the IO dispatcher, and use closes the response.
                OkHttpClient().newCall(Request.Builder().url(resolveImageUrl(url) ?: url).build()).execute()
                    .use { response ->
                        if (!response.isSuccessful) {
                            // On an HTTP error, a toast is shown on Main and null is returned,
                            // which ends the coroutine through the return at the end of the block.
                            withContext(Dispatchers.Main) { showDownloadHttpErrorToast(context, response) }
                            return@withContext null
                        }
                        // A missing body becomes an empty array, which the check below reports as
                        // an empty download.
                        response.body?.bytes() ?: ByteArray(0)
                    }
            } ?: return@launch
            if (bytes.isEmpty()) {
                showEmptyDownloadToast(context)
                return@launch
            }
            withContext(Dispatchers.IO) {
                // Creates the cache folder if it is missing before writing. Both steps run on IO.
                voiceCacheDir.mkdirs()
                cachedFile.writeBytes(bytes)
            }
            playCachedVoiceMessage(exoPlayer, cachedFile, id, context, playingMessageId)
        } catch (e: Exception) {
            // Catches network, read and write failures alike and reports them with a toast.
            showDownloadExceptionToast(context, e)
        }
    }
}

internal fun toggleZoomOnDoubleTap(
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>
) {
    // Zooming toggles between 1x and 2x. For example, 1.5 resets to 1 and 1 goes to 2. The offsets
    // return to zero so the image is centred again.
    scale.value = if (scale.value > 1f) 1f else 2f
    offsetX.value = 0f
    offsetY.value = 0f
}
