/*
 * Runs onError with the captured error text. The CoroutineScope parameter is accepted but never
 * read.
 */
package com.teltera.net.ui.user

import kotlinx.coroutines.CoroutineScope

/**
 * 报告错误信息
 */
internal class ReportErrorMessage(
    private val onError: (String) -> Unit,
    private val errMsg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError(errMsg)
    }
}
