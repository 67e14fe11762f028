/*
 * Press-and-hold voice recording for the chat screen. A press starts recording if RECORD_AUDIO is
 * granted, otherwise it only asks for the permission. Releasing the press stops the recording and
 * sends it to userId. The shared MutableState holders pass the file, recorder, flag and start time
 * from startRecording to stopRecordingAndSend.
 */
package com.teltera.net.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import java.io.File

suspend fun PointerInputScope.detectAudioRecordGestures(
    context: Context,
    audioPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    audioFile: MutableState<File?>,
    mediaRecorder: MutableState<MediaRecorder?>,
    isRecording: MutableState<Boolean>,
    recordingStartTime: MutableState<Long>,
    viewModel: ChatViewModel,
    userId: Long
) {
    detectTapGestures(
        onPress = {
            // 按下时开始录制
            if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED
            ) {
                startRecording(
                    context,
                    audioFile,
                    mediaRecorder,
                    isRecording,
                    recordingStartTime
                )
            } else {
                // No recording starts on this press, because the launcher result is not awaited
                // here, so the user must press again once permission is granted.
                audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            // 等待按钮松开
            tryAwaitRelease()
            // 松开时停止录制并发送消息
            if (isRecording.value) {
                stopRecordingAndSend(
                    mediaRecorder,
                    isRecording,
                    recordingStartTime,
                    audioFile,
                    viewModel,
                    userId
                )
            }
        }
    )
}
