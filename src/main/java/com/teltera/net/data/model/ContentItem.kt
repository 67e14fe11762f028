/*
 * Models one piece of post content as either plain text or an image, using a sealed class.
 */
package com.teltera.net.data.model

import android.graphics.Bitmap

/**
 * 发布内容项：文本或图片
 */
sealed class ContentItem {
    data class TextItem(val text: String) : ContentItem()
    /**
     * Keeps the bitmap itself; the Base64 form is optional and defaults to null.
     */
    data class ImageItem(
        val bitmap: Bitmap,
        /** Base64 字符串，可为空 */
        val base64: String? = null
    ) : ContentItem()
}
