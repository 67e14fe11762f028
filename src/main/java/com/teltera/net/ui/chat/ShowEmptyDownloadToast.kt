/*
 * Shows a short toast saying the download failed because the data was empty.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast

internal suspend fun showEmptyDownloadToast(context: Context) {
    Toast.makeText(context, "下载失败：空数据", Toast.LENGTH_SHORT).show()
}
