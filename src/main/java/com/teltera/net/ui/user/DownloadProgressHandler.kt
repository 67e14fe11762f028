/*
 * Forwards each reported progress value unchanged into the shared integer state through
 * setDownloadProgress.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableIntState

/**
 * 下载进度处理
 */
internal class DownloadProgressHandler(
    private val downloadProgress: MutableIntState
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        setDownloadProgress(downloadProgress, progress)
    }
}
