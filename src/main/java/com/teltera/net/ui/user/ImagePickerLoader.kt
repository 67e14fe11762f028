package com.teltera.net.ui.user

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Reads picked images into byte arrays and appends both the URIs and the bytes to the existing
 * selections.
 */
internal class ImagePickerLoader(private val uris: List<Uri>, private val context: Context, private val selectedImages: MutableState<List<Uri>>, private val imageBytesList: MutableState<List<ByteArray>>) 
{
    fun load() {
        // Images that cannot be read or compressed are left out of the byte list
        val newBytes = uris.mapNotNull { uri ->
            try {
                val stream = context.contentResolver.openInputStream(uri)
                val bytes = stream?.readBytes()
                stream?.close()
                compressImage(bytes)
            } catch (e: Exception) {
                null
            }
        }
        // Every URI is appended, including ones whose bytes were skipped.
        selectedImages.value = selectedImages.value + uris
        imageBytesList.value = imageBytesList.value + newBytes
    }
}
