/*
 * Shows a short toast that saving the image failed, followed by the throwable's message, which
 * appears as "null" if absent.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast

internal suspend fun showImageSaveErrorToast(context: Context, throwable: Throwable) {
    Toast.makeText(
        context,
        "保存失败: ${throwable.message}",
        Toast.LENGTH_SHORT
    ).show()
}
