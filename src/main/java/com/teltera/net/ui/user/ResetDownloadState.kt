/*
 * Resets both pieces of shared download state: the status becomes IDLE and the error message is
 * cleared to empty.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 重置下载状态
 */
internal class ResetDownloadState(
    private val downloadStatus: MutableState<DownloadStatus>,
    private val downloadErrorMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setDownloadStatus(downloadStatus, DownloadStatus.IDLE)
        setDownloadErrorMsg(downloadErrorMsg, "")
    }
}
