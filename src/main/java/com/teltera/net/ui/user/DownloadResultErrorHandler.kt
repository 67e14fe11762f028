/*
 * Takes the same steps as the other error handlers: it records the given message in shared state,
 * then switches the shared download status to ERROR.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 错误处理
 */
internal class DownloadResultErrorHandler(
    private val downloadErrorMsg: MutableState<String>,
    private val downloadStatus: MutableState<DownloadStatus>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        setDownloadErrorMsg(downloadErrorMsg, msg)
        setDownloadStatus(downloadStatus, DownloadStatus.ERROR)
    }
}
