/*
 * Passes the captured progress value to onProgress when run. The given CoroutineScope is not used.
 */
package com.teltera.net.ui.user

import kotlinx.coroutines.CoroutineScope

/**
 * 报告下载进度
 */
internal class ReportDownloadProgress(
    private val onProgress: (Int) -> Unit,
    private val progress: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onProgress(progress)
    }
}
