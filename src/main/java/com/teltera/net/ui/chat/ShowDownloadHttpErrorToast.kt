/*
 * Shows a short toast that the download failed, with the response's HTTP status code, for example
 * "HTTP 404".
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast
import okhttp3.Response

internal suspend fun showDownloadHttpErrorToast(
    context: Context,
    response: Response,
) {
    Toast.makeText(
        context,
        "下载失败: HTTP ${response.code}",
        Toast.LENGTH_SHORT
    ).show()
}
