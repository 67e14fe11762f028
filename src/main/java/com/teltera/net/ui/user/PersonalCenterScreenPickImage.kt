/*
 * Click handler that opens the system photo picker through the given launcher, limited to images;
 * the chosen Uri, or null if the user cancels, goes to the launcher's result callback.
 */
package com.teltera.net.ui.user

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class PersonalCenterScreenPickImage(
    private val pickImageLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) : () -> Unit {

    override fun invoke() {
        pickImageLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }

}
