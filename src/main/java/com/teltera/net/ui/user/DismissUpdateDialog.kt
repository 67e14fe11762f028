/*
 * Hides the update dialog by clearing its shared state flag, then runs the caller's dismiss
 * callback.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * 关闭对话框
 */
internal class DismissUpdateDialog(
    private val onDismiss: () -> Unit,
    private val showUpdateDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowUpdateDialog(showUpdateDialog, false)
        onDismiss()
    }
}
