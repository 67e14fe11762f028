/*
 * Function object that takes a message id and a URL and passes them, with the captured player,
 * context, playing-id state and cache directory, to playVoiceMessage.
 */
package com.teltera.net.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import java.io.File

internal class PlayVoiceMessageHandler(
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val playingMessageId: MutableState<String?>,
    private val voiceCacheDir: File,
) : (String, String) -> Unit {
    override fun invoke(id: String, url: String) {
        playVoiceMessage(exoPlayer, context, playingMessageId, voiceCacheDir, id, url)
    }
}
