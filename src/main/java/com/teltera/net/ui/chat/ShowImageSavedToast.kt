/*
 * Shows a short toast confirming that the image was saved to the photo album.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast

internal suspend fun showImageSavedToast(context: Context) {
    Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show()
}
