/*
 * Sets the shared download status back to IDLE, then empties the shared error message so no old
 * text remains.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 重置下载状态
 */
internal class ResetDownloadOnDismiss(
    private val downloadStatus: MutableState<DownloadStatus>,
    private val downloadErrorMsg: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setDownloadStatus(downloadStatus, DownloadStatus.IDLE)
        setDownloadErrorMsg(downloadErrorMsg, "")
    }
}
