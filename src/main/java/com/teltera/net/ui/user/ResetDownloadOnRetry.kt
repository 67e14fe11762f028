/*
 * Puts the shared download state back to its starting point: status IDLE, error message an empty
 * string.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 重置下载状态
 */
internal class ResetDownloadOnRetry(
    private val downloadStatus: MutableState<DownloadStatus>,
    private val downloadErrorMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setDownloadStatus(downloadStatus, DownloadStatus.IDLE)
        setDownloadErrorMsg(downloadErrorMsg, "")
    }
}
