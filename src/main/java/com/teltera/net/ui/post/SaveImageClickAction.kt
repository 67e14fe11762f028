/*
 * Click handler that saves the image at url in a coroutine on the given scope, setting
 * isSavingImage while the save runs and showing a toast for success or failure.
 */
package com.teltera.net.ui.post

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.teltera.net.util.ImageSaveHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveImageClickAction(
    private val saveScope: CoroutineScope,
    private val context: Context,
    private val url: String,
    private val isSavingImage: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        saveScope.launch {
            isSavingImage.value = true
            // save returns a Result, so success and failure are both read from it rather than
            // caught as exceptions.
            val result = ImageSaveHelper.save(context, url, "post_image_")
            if (result.isSuccess) {
                Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show()
            }
            // On failure the toast shows the exception's message; a null message appears as the
            // text null.
            result.exceptionOrNull()?.let { e ->
                Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            // Cleared after either outcome, so the saving indicator ends once the result has been
            // reported.
            isSavingImage.value = false
        }
    }
}
