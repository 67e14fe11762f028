package com.teltera.net.ui.user

import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

private class PickImageAction(
    private val imagePickerLauncher: androidx.activity.compose.ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, List<Uri>>
) : () -> Unit {
    /**
     * Opens the system photo picker limited to images; the results arrive as a list of Uris.
     */
    override fun invoke() {
        imagePickerLauncher.launch(
            PickVisualMediaRequest(
                mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly
            )
        )
    }
}
