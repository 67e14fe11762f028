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
        // Images that cannot be read or compressed are left out of both lists
        val loaded = uris.mapNotNull { uri ->
            try {
                val stream = context.contentResolver.openInputStream(uri)
                val bytes = stream?.use { it.readBytes() }
                compressImage(bytes)?.let { uri to it }
            } catch (e: Exception) {
                null
            }
        }
        // Only URIs whose bytes were kept are appended, so both lists stay index-aligned.
        selectedImages.value = selectedImages.value + loaded.map { it.first }
        imageBytesList.value = imageBytesList.value + loaded.map { it.second }
    }
}
