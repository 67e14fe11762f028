/*
 * A callable that holds one image model together with the permission gate, context and saving
 * flag. It passes all of them to saveImageToGallery each time it is invoked.
 */
package com.teltera.net.ui.chat

import android.content.Context
import androidx.compose.runtime.MutableState

class SaveImageAction(
    private val imageModel: String,
    private val storagePermissionGate: (action: () -> Unit) -> Unit,
    private val context: Context,
    private val isSavingImage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        saveImageToGallery(
            storagePermissionGate,
            context,
            isSavingImage,
            imageModel
        )
    }
}
