/*
 * Suspend callable that ignores its coroutine scope and passes the stored message to the onError
 * callback.
 */
package com.teltera.net.ui.user

import kotlinx.coroutines.CoroutineScope

/**
 * 报告下载错误
 */
internal class ReportDownloadError(
    private val onError: (String) -> Unit,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError(msg)
    }
}
