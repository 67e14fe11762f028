/*
 * Hides the update dialog through its shared Compose state, then sets the shared download trigger
 * flag to true.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 关闭对话框，触发下载
 */
internal class DismissAndTriggerDownload(
    private val showUpdateDialog: MutableState<Boolean>,
    private val triggerDownload: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowUpdateDialog(showUpdateDialog, false)
        setTriggerDownload(triggerDownload, true)
    }
}
