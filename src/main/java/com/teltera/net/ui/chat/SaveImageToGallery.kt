/*
 * Saves a chat image to the gallery in two stages: the public entry hands its work to the storage
 * permission gate, and the gate's callback starts an IO coroutine. That coroutine sets the saving
 * flag and calls ImageSaveHelper.save with the chat_image_ prefix. It then shows a success or
 * failure toast on Main and clears the flag on Main, both after a failed result and after a thrown
 * exception.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.util.Log
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.teltera.net.util.ImageSaveHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 保存图片到相册：先过存储权限门，再在后台下载并写入相册。
 */
internal fun saveImageToGallery(
    storagePermissionGate: (() -> Unit) -> Unit,
    context: Context,
    isSavingImage: MutableState<Boolean>,
    imageModel: String
) {
    // Nothing is launched unless the gate invokes this callback.
    storagePermissionGate {
        CoroutineScope(Dispatchers.IO).launch {
            saveImageToGallery(context, imageModel, isSavingImage)
        }
    }
}

private suspend fun saveImageToGallery(
    context: Context,
    imageUrl: String,
    isSavingImage: MutableState<Boolean>
) {
    try {
        isSavingImage.value = true
        val result = ImageSaveHelper.save(context, imageUrl, "chat_image_")
        if (result.isSuccess) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "✅ 已保存到相册", Toast.LENGTH_SHORT).show()
            }
        }
        // A failed result is handled here and never reaches the catch block, which handles only
        // thrown exceptions.
        result.onFailure { e ->
            Log.e("ChatDetailScreen", "保存图片失败: ${e.message}")
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
        // Runs after both a successful and a failed result, so the flag is cleared either way.
        withContext(Dispatchers.Main) {
            isSavingImage.value = false
        }
    } catch (e: Exception) {
        Log.e("ChatDetailScreen", "保存图片异常: ${e.message}")
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            isSavingImage.value = false
        }
    }
}
