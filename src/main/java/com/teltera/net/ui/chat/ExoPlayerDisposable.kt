/*
 * Ties the ExoPlayer's lifetime to a Compose DisposableEffect, so the player is released when the
 * effect leaves composition.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerDisposable(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
