/*
 * Shows a short toast that the download failed, followed by the exception's message; a null
 * message appears as "null".
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast

internal suspend fun showDownloadExceptionToast(
    context: Context,
    exception: java.lang.Exception,
) {
    Toast.makeText(
        context,
        "下载失败: ${exception.message}",
        Toast.LENGTH_SHORT
    ).show()
}
