/*
 * Toggles between initScale and maxScale on a double tap. It writes the new scale and offsets into
 * the shared states and reports them through onTransformChange, so the caller's transform stays in
 * sync with the states.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectDoubleTapZoom(
    maxScale: Float,
    initScale: Float,
    screenWidth: Float,
    screenHeight: Float,
    onTransformChange: (Float, Float, Float) -> Unit,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    detectTapGestures(
        onDoubleTap = {
            val targetScale =
                if (scale.floatValue >= maxScale * 0.95f) {
                    initScale
                } else {
                    maxScale
                }

            // Keep the image point under the screen center fixed while rescaling
            val cx = screenWidth / 2f
            val cy = screenHeight / 2f
            val imgCx = (cx - offsetX.floatValue) / scale.floatValue
            val imgCy = (cy - offsetY.floatValue) / scale.floatValue

            val newOffsetX = cx - imgCx * targetScale
            val newOffsetY = cy - imgCy * targetScale

            scale.floatValue = targetScale
            offsetX.floatValue = newOffsetX
            offsetY.floatValue = newOffsetY
            onTransformChange(targetScale, newOffsetX, newOffsetY)
        },
    )
}
