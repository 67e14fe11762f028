/*
 * Draws a circular crop preview: the whole canvas is dimmed, then the bitmap is drawn again inside
 * a centered circle of the given radius, and a white ring outlines that circle. Offset and scale
 * are read from the three float states on each draw, so every call uses their current values.
 */
package com.teltera.net.ui.user

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * 缩放图片蒙版绘制器：
 * - 半透明蒙层覆盖整个画布
 * - 圆圈内为可见区域（裁剪后按 offset/scale 变换绘制位图）
 * - 白色圆圈描边
 */
internal class ZoomableImageMaskDrawer(
    private val bitmap: Bitmap,
    private val effectiveRadius: Float,
    private val offsetXDelegate: MutableFloatState,
    private val offsetYDelegate: MutableFloatState,
    private val scaleDelegate: MutableFloatState,
) : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        val canvas = scope.drawContext.canvas.nativeCanvas
        val cx = scope.size.width / 2f
        val cy = scope.size.height / 2f
        val r = effectiveRadius

        // 半透明蒙层
        val bandPaint = android.graphics.Paint().apply {
            color = Color.argb(128, 0, 0, 0)
            style = android.graphics.Paint.Style.FILL
        }

        val w = scope.size.width
        val h = scope.size.height

        // The mask also covers the circle area, and the bitmap is drawn over it there.
        canvas.drawRect(0f, 0f, w, h, bandPaint)

        // 裁剪可见区域并绘制位图（变换：偏移+缩放）
        val clipPath = android.graphics.Path().apply {
            addCircle(cx, cy, r, android.graphics.Path.Direction.CW)
        }
        // Save and restore keep the clip and transform on the bitmap only, so the ring is drawn
        // untransformed.
        canvas.save()
        canvas.clipPath(clipPath)
        // Translation comes before scaling, so the offset is in screen pixels. For example, with
        // offset (10, 20) and scale 2, bitmap pixel (5, 5) lands at (20, 30).
        canvas.translate(offsetXDelegate.floatValue, offsetYDelegate.floatValue)
        val s = scaleDelegate.floatValue
        canvas.scale(s, s)
        val holePaint = android.graphics.Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
        canvas.drawBitmap(bitmap, 0f, 0f, holePaint)
        canvas.restore()

        // 绘制白色圆圈（剪切边缘）
        val ringPaint = android.graphics.Paint().apply {
            color = Color.WHITE
            style = android.graphics.Paint.Style.STROKE
            // The stroke is 3dp converted with the scope's density, for example 9px at density 3.
            strokeWidth = with(scope) { 3.dp.toPx() }
            isAntiAlias = true
        }
        canvas.drawCircle(cx, cy, r, ringPaint)
    }
}
