/*
 * Transform-gesture handler that multiplies the shared scale by each zoom step, clamped to 1..5,
 * and pans only while zoomed in; centroid and rotation are ignored.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class ZoomPanGesture(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // Example: scale 4 with zoom 1.5 gives 6, which is clamped to 5; scale 1 with zoom 0.5
        // stays at 1.
        scale.value = (scale.value * zoom).coerceIn(1f, 5f)
        if (scale.value > 1f) {
            offsetX.value += pan.x
            offsetY.value += pan.y
        } else {
            // At scale 1 both offsets return to zero.
            offsetX.value = 0f
            offsetY.value = 0f
        }
    }
}
