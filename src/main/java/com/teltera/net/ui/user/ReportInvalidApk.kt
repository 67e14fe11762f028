/*
 * Reports, through onError, a fixed invalid-package error that tells the user to download again.
 * The scope is not used.
 */
package com.teltera.net.ui.user

import kotlinx.coroutines.CoroutineScope

/**
 * 报告无效的 APK 错误
 */
internal class ReportInvalidApk(
    private val onError: (String) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onError("下载的文件不是有效的安装包，请重新下载")
    }
}
