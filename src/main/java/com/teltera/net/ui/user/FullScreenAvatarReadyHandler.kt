/*
 * Wraps a screen-size callback so that the mask-ready flag is set before the width and height are
 * passed on.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class FullScreenAvatarReadyHandler(
    private val onScreenSizeReady: (Float, Float) -> Unit,
    private val isMaskReady: MutableState<Boolean>
) : (Float, Float) -> Unit {

    override fun invoke(width: Float, height: Float) {
        // The flag is set first, so it already reads true when onScreenSizeReady runs.
        isMaskReady.value = true
        onScreenSizeReady(width, height)
    }

}
