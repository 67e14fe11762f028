/*
 * Forwards an image long press to handleImageLongPress with a storage permission gate that takes
 * the action to run, a context and the isSavingImage flag state.
 */
package com.teltera.net.ui.chat

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ImageLongPressHandler(
    private val storagePermissionGate: (() -> Unit) -> Unit,
    private val context: Context,
    private val isSavingImage: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(imageModel: String) {
        handleImageLongPress(storagePermissionGate, context, isSavingImage, imageModel)
    }
}
