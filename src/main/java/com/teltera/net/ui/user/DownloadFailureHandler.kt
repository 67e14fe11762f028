/*
 * Takes a download failure message, stores it in the shared error-message state, then sets the
 * shared download status to ERROR.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 下载失败处理
 */
internal class DownloadFailureHandler(
    private val downloadErrorMsg: MutableState<String>,
    private val downloadStatus: MutableState<DownloadStatus>
) : (String) -> Unit {
    override fun invoke(error: String) {
        setDownloadErrorMsg(downloadErrorMsg, error)
        setDownloadStatus(downloadStatus, DownloadStatus.ERROR)
    }
}
