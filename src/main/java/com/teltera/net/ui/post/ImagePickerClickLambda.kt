/*
 * Click handler for adding images. It first closes the keyboard and the emoji picker, then opens
 * the system image-only picker while fewer than 9 images are attached.
 */
package com.teltera.net.ui.post

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

class ImagePickerClickLambda(
    private val keyboardController: SoftwareKeyboardController?,
    private val imageCount: Int,
    private val pickMultipleImagesLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val showEmojiPicker: MutableState<Boolean>
) : kotlin.jvm.functions.Function0<Unit> {

    override fun invoke() {
        keyboardController?.hide()
        showEmojiPicker.value = false
        // Example: an imageCount of 7 gives 2 slots and the picker launches. A count of 9 gives 0
        // and nothing opens, though the keyboard and the emoji picker have still been closed.
        val remainingSlots = 9 - imageCount
        if (remainingSlots > 0) {
            pickMultipleImagesLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
    }
}
