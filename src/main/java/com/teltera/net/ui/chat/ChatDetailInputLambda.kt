/*
 * Builds the chat screen's input bar as a composable. It shows a preview card while an image is
 * selected and an error card while the UI state is Error. Below them is one row with an attach
 * button, a voice-mode toggle, either a press-to-talk area or a text field, and a send button. All
 * state lives in State and MutableState holders that the caller passes in, so edits made here (the
 * voice toggle, typed text) go straight back into the caller's state. The recording gesture, text
 * updates and sending are handed to detectAudioRecordGestures, MessageTextUpdater and
 * SendMessageAction, and the holders themselves are passed on, not snapshots of their values.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import java.io.File

/**
 * Keeps state holders rather than plain values, so each invoke reads the current values and
 * recomposes when any of them changes.
 */
internal class ChatDetailInputLambda(
    private val selectedImageUri: MutableState<Uri?>,
    private val selectedImageBytes: MutableState<ByteArray?>,
    private val viewModel: ChatViewModel,
    private val userId: Long,
    private val isUploadingImage: MutableState<Boolean>,
    private val uiState: State<ChatUiState>,
    private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val isVoiceMode: MutableState<Boolean>,
    private val isRecording: MutableState<Boolean>,
    private val context: Context,
    private val audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val audioFile: MutableState<File?>,
    private val mediaRecorder: MutableState<MediaRecorder?>,
    private val recordingStartTime: MutableState<Long>,
    private val recordingElapsed: MutableState<Int>,
    private val messageText: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        // These delegated locals shadow the fields of the same name and only yield values.
        // Wherever a callee needs the holder itself, the code reaches it through
        // this@ChatDetailInputLambda.
        val selectedImageUri by this.selectedImageUri
        val isUploadingImage by this.isUploadingImage
        val uiState by this.uiState
        // Declared with var so that assigning isVoiceMode or messageText writes through to the
        // caller's MutableState.
        var isVoiceMode by this.isVoiceMode
        val isRecording by this.isRecording
        val recordingElapsed by this.recordingElapsed
        var messageText by this.messageText

        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)) {

            // 选中的图片预览卡片
            selectedImageUri?.let { uri ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp)
                ) {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        // Gets the current uri as a value plus the holders for the uri, the bytes
                        // and the upload flag, so it can read and change that shared state beyond
                        // this composition.
                        SelectedImageCardContent(
                            uri,
                            this@ChatDetailInputLambda.selectedImageUri,
                            this@ChatDetailInputLambda.selectedImageBytes,
                            viewModel,
                            userId,
                            this@ChatDetailInputLambda.isUploadingImage
                        )
                    }
                }
            }

            // 错误提示（Error 状态）
            (uiState as? ChatUiState.Error)?.message?.let { message ->
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer
                    )
                ) {
                    // Receives the error text along with the view model the card content may act
                    // on.
                    ErrorMessageContent(message, viewModel)
                }
            }

            // Row order is attach, voice toggle, input area, send. Only the input area takes
            // weight(1f), so the three buttons keep their size and the input fills the rest of the
            // width.
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // 添加图片按钮
                IconButton(
                    onClick = onImagePickerClick(imagePickerLauncher)
                ) {
                    AttachImageIcon()
                }

                // 语音模式切换按钮
                IconButton(
                    onClick = { isVoiceMode = !isVoiceMode }
                ) {
                    // The icon is chosen from the current mode, so it flips on the recomposition
                    // that follows each toggle.
                    VoiceModeIcon(isVoiceMode)
                }

                // Voice mode swaps the text field for a press-to-talk box of the same weight, so
                // the send button stays where it is. The typed text is not cleared on the switch.
                if (isVoiceMode) {
                    // 语音输入按钮 (按住说话)
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(48.dp)
                            .background(
                                if (isRecording) Color.Red.copy(alpha = 0.2f) 
                                else MaterialTheme.colorScheme.surfaceVariant,
                                RoundedCornerShape(24.dp)
                            )
                            .pointerInput(Unit) {
                                // pointerInput(Unit) never restarts its gesture coroutine on
                                // recomposition, so values captured here would go stale. That is
                                // why the gesture receives MutableState holders, including the
                                // isRecording field rather than the shadowing local Boolean.
                                detectAudioRecordGestures(
                                    context = context,
                                    audioPermissionLauncher = audioPermissionLauncher,
                                    audioFile = audioFile,
                                    mediaRecorder = mediaRecorder,
                                    isRecording = this@ChatDetailInputLambda.isRecording,
                                    recordingStartTime = recordingStartTime,
                                    viewModel = viewModel,
                                    userId = userId
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // While recording, a red dot and the elapsed-seconds label take the
                            // place of the mic prompt. The box background also turns translucent
                            // red, read from the same isRecording value.
                            if (isRecording) {
                                Box(
                                    modifier = Modifier
                                        .size(12.dp)
                                        .background(Color.Red, CircleShape)
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                // recordingElapsed is only read here, never written. For example,
                                // a value of 3 renders the label with 3 seconds.
                                Text(
                                    "松开发送 ${recordingElapsed}秒",
                                    color = Color.Red,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            } else {
                                // contentDescription is null, so accessibility services get no
                                // separate label for this icon, only the text next to it.
                                Icon(
                                    imageVector = Icons.Default.Mic,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                                // This spacer keeps the same 8.dp gap as the recording branch, so
                                // the row's layout does not shift when recording starts or stops.
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    "按住说话",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }
                } else {
                    // 文本输入框（限制高度，使用滚动）
                    OutlinedTextField(
                        value = messageText,
                        onValueChange = MessageTextUpdater(this@ChatDetailInputLambda.messageText),
                        modifier = Modifier.weight(1f),
                        placeholder = { MessagePlaceholder() },
                        minLines = 1,
                        maxLines = 4,  // 最多显示 4 行，超过则滚动
                        shape = RoundedCornerShape(24.dp)
                    )
                }

                // 发送按钮
                IconButton(
                    onClick = SendMessageAction(viewModel, userId, this@ChatDetailInputLambda.messageText),
                    enabled = messageText.isNotBlank() && !isUploadingImage
                ) {
                    // The button is enabled only when messageText is not blank and no image upload
                    // is running. Text of "  " keeps it disabled, and so does a selected image
                    // with empty text. The check ignores voice mode, so text left over from text
                    // mode still enables send after switching to voice.
                    SendIcon()
                }
            }
        }
    }
}
