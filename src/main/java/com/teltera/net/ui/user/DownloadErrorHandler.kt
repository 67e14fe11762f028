/*
 * InstallDownloadedApk passes this callback to installFromCache. It stores the failure message in
 * shared state, then marks the download status as ERROR.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 安装失败处理
 */
internal class DownloadErrorHandler(
    private val downloadErrorMsg: MutableState<String>,
    private val downloadStatus: MutableState<DownloadStatus>
) : (String) -> Unit {
    override fun invoke(msg: String) {
        setDownloadErrorMsg(downloadErrorMsg, msg)
        setDownloadStatus(downloadStatus, DownloadStatus.ERROR)
    }
}
