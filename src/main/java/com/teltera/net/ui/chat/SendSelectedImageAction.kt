package com.teltera.net.ui.chat

import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * 发送已选图片
 */
internal fun SendSelectedImageAction(
    selectedImageBytes: MutableState<ByteArray?>,
    viewModel: ChatViewModel,
    userId: Long,
    isUploadingImage: MutableState<Boolean>,
    selectedImageUri: MutableState<Uri?>
): () -> Unit = {
    sendSelectedImage(selectedImageBytes, viewModel, userId, isUploadingImage, selectedImageUri)
}
