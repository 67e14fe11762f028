/*
 * Plays a voice message from a cached local file. It resets the player, loads the file, prepares
 * and starts playback, then records the message id and shows a short toast.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

internal suspend fun playCachedVoiceMessage(
    exoPlayer: ExoPlayer,
    cachedAudioFile: File,
    messageId: String,
    context: Context,
    playingMessageId: MutableState<String?>,
) {
    // Stopping and clearing first drops any item already loaded, so the new file is the only one
    // queued.
    exoPlayer.stop()
    exoPlayer.clearMediaItems()
    exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(cachedAudioFile)))
    exoPlayer.prepare()
    exoPlayer.play()
    // The id is set only after play() has been called.
    playingMessageId.value = messageId
    Toast.makeText(context, "正在播放", Toast.LENGTH_SHORT).show()
}
