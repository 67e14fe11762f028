/*
 * Splits one scale-and-offset callback into separate scale and offset callbacks, calling the scale
 * callback first and then the offset callback with both coordinates.
 */
package com.teltera.net.ui.user

internal class FullScreenAvatarScaleOffsetChange(
    private val onScaleChange: (Float) -> Unit,
    private val onOffsetChange: (Float, Float) -> Unit
) : (Float, Float, Float) -> Unit {

    override fun invoke(scale: Float, offsetX: Float, offsetY: Float) {
        onScaleChange(scale)
        onOffsetChange(offsetX, offsetY)
    }

}
