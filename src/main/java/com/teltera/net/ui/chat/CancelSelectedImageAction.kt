package com.teltera.net.ui.chat

import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * 取消发送已选图片
 */
internal fun CancelSelectedImageAction(
    selectedImageUri: MutableState<Uri?>,
    selectedImageBytes: MutableState<ByteArray?>
): () -> Unit = {
    cancelSelectedImage(selectedImageUri, selectedImageBytes)
}
