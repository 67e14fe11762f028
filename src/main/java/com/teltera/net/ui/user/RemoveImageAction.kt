/*
 * Removes the image at one index from both parallel lists so they stay aligned.
 */
package com.teltera.net.ui.user

import android.net.Uri
import androidx.compose.runtime.MutableState

internal class RemoveImageAction(private val selectedImages: MutableState<List<Uri>>, private val index: Int, private val imageBytesList: MutableState<List<ByteArray>>) : 
    () -> Unit {
    override fun invoke() {
        // An index past the end throws IndexOutOfBoundsException.
        selectedImages.value = selectedImages.value.toMutableList().apply { removeAt(index) }
        imageBytesList.value = imageBytesList.value.toMutableList().apply { removeAt(index) }
    }
}
