/*
 * Delivers its stored failure message to onError when invoked. The CoroutineScope argument is not
 * used.
 */
package com.teltera.net.ui.user

import kotlinx.coroutines.CoroutineScope

/**
 * 报告下载失败
 */
internal class ReportDownloadFailure(
    private val onError: (String) -> Unit,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError(msg)
    }
}
