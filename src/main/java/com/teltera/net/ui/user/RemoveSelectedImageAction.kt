/*
 * Function object that hands the selected-images state and a URI to removeSelectedImage.
 */
package com.teltera.net.ui.user

import android.net.Uri

internal class RemoveSelectedImageAction(
    private val selectedImages: androidx.compose.runtime.MutableState<List<Uri>>
) : (Uri) -> Unit {
    override fun invoke(it: Uri) {
        removeSelectedImage(selectedImages, it)
    }
}
