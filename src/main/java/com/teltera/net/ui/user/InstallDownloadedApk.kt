/*
 * Installs the APK held in shared state and updates the shared status and error message according
 * to the install result.
 */
package com.teltera.net.ui.user

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * 安装已下载的 APK 文件
 */
internal class InstallDownloadedApk(
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val downloadedFile: MutableState<File?>,
    private val downloadErrorMsg: MutableState<String>,
    private val downloadStatus: MutableState<DownloadStatus>
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no downloaded file is present yet.
        getDownloadedFile(downloadedFile)?.let { file ->
            val result = installFromCache(
                context,
                file,
                DownloadErrorHandler(downloadErrorMsg, downloadStatus)
            )
            when (result) {
                // Once the install has started, clears the status and message and closes the
                // dialog through onDismiss.
                InstallResult.STARTED -> {
                    setDownloadStatus(downloadStatus, DownloadStatus.IDLE)
                    setDownloadErrorMsg(downloadErrorMsg, "")
                    onDismiss()
                }
                // When permission is missing, the status is left unchanged and only a prompt to
                // grant permission and retry is set.
                InstallResult.NEED_PERMISSION -> {
                    setDownloadErrorMsg(downloadErrorMsg, "请授予\"安装未知应用\"权限后重试")
                }
                else -> {}
            }
        }
    }
}
