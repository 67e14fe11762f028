package com.teltera.net.ui.user

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PickImageAction(private val imagePickerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>) : 
    () -> Unit {
    /**
     * Opens the photo picker for images only; picked URIs come back through the launcher's
     * callback.
     *
     * Opens the system photo picker limited to images; the results arrive as a list of Uris.
     */
    override fun invoke() = imagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}
