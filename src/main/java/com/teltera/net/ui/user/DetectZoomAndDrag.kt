/*
 * Runs an endless pointer loop that turns two-finger input into pinch zoom and one-finger input
 * into panning. It updates the shared scale and offset states and reports each change through
 * onTransformChange. The last pinch distance and last pan position persist between events as
 * baselines, and every event's changes are consumed.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.hypot

internal suspend fun PointerInputScope.detectZoomAndDrag(
    minScale: Float,
    maxScale: Float,
    onTransformChange: (Float, Float, Float) -> Unit,
    scale: MutableFloatState,
    offsetX: MutableFloatState,
    offsetY: MutableFloatState,
) {
    awaitPointerEventScope {
        // Null means there is no pan baseline yet, so the first pressed one-pointer event only
        // records its position.
        var lastPanPos: Offset? = null
        // Zero means there is no pinch baseline, so the first two-pointer event only records the
        // distance.
        var lastPinchDist = 0f

        while (true) {
            val event = awaitPointerEvent()
            val changes = event.changes
            when {
                // Two fingers: scale by the change in distance between them
                changes.size == 2 -> {
                    val p0 = changes[0].position
                    val p1 = changes[1].position
                    val dist = hypot((p0.x - p1.x).toDouble(), (p0.y - p1.y).toDouble()).toFloat()
                    if (lastPinchDist > 0f) {
                        // Example: fingers 200 px apart, then 300 px apart, give a factor of 1.5,
                        // so scale 2 becomes 3 before clamping; the offsets are reported
                        // unchanged.
                        val factor = dist / lastPinchDist
                        val newScale = (scale.floatValue * factor).coerceIn(minScale, maxScale)
                        scale.floatValue = newScale
                        onTransformChange(newScale, offsetX.floatValue, offsetY.floatValue)
                    }
                    // If either pointer lifted in this event, the baseline is cleared so the next
                    // pinch starts fresh instead of jumping.
                    lastPinchDist = if (changes.all { it.pressed }) dist else 0f
                }
                // One finger: pan by the movement since the last event
                changes.size == 1 -> {
                    val pos = changes[0].position
                    if (changes[0].pressed) {
                        val last = lastPanPos
                        if (last != null) {
                            // The screen-space delta is added straight to the offsets, whatever
                            // the current scale.
                            offsetX.floatValue = offsetX.floatValue + (pos.x - last.x)
                            offsetY.floatValue = offsetY.floatValue + (pos.y - last.y)
                            onTransformChange(scale.floatValue, offsetX.floatValue, offsetY.floatValue)
                        }
                        lastPanPos = pos
                    } else {
                        // Lifting the finger clears the baseline, so the next touch does not jump
                        // by the distance from the old position.
                        lastPanPos = null
                    }
                }
                else -> {
                    // Zero or three or more pointers reset both baselines.
                    lastPinchDist = 0f
                    lastPanPos = null
                }
            }
            // Marks every change consumed, so handlers that check consumption ignore these events.
            changes.forEach { it.consume() }
        }
    }
}
