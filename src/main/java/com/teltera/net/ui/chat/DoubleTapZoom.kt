/*
 * Double-tap handler that ignores the tap position and passes the shared scale and offset states
 * unchanged to toggleZoomOnDoubleTap.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DoubleTapZoom(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        toggleZoomOnDoubleTap(scale, offsetX, offsetY)
    }
}
