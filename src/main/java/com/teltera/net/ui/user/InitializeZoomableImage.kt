/*
 * Sets the starting transform from the bitmap and screen size and writes it into the shared
 * states. It then calls onTransformChange before onInitialized, which receives the screen size.
 */
package com.teltera.net.ui.user

import android.graphics.Bitmap
import androidx.compose.runtime.MutableFloatState

// Fits the bitmap inside the screen (never upscaling) and centers it.
internal fun initializeZoomableImage(
    bitmap: Bitmap,
    screenWidth: Float,
    screenHeight: Float,
    onTransformChange: (Float, Float, Float) -> Unit,
    onInitialized: (Float, Float) -> Unit,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    val imageW = bitmap.width.toFloat()
    val imageH = bitmap.height.toFloat()
    // Example: a 2000x1000 bitmap on a 1000x2000 screen gives min(0.5, 2, 1) = 0.5.
    val fitScale = minOf(screenWidth / imageW, screenHeight / imageH, 1f)
    val fitOffsetX = (screenWidth - imageW * fitScale) / 2f
    // Continuing the example, the offsets are (1000 - 1000) / 2 = 0 and (2000 - 500) / 2 = 750.
    val fitOffsetY = (screenHeight - imageH * fitScale) / 2f

    scale.floatValue = fitScale
    offsetX.floatValue = fitOffsetX
    offsetY.floatValue = fitOffsetY
    onTransformChange(fitScale, fitOffsetX, fitOffsetY)
    onInitialized(screenWidth, screenHeight)
}
