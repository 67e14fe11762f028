package com.teltera.net.ui.post

import android.graphics.Bitmap
import android.net.Uri

/**
 * 发帖时已选中、尚未插入编辑器的图片：原始 uri、降采样后的位图和 JPEG 的 Base64
 */
data class TempImageItem(val uri: Uri, val bitmap: Bitmap, val base64: String)
