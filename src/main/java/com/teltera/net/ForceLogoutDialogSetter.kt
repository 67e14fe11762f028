/*
 * Suspend callback that stores the given logout reason in shared Compose state, so readers of that
 * state recompose.
 */
package com.teltera.net

import androidx.compose.runtime.MutableState

/**
 * 强制下线对话框设置器
 */
private class ForceLogoutDialogSetter(
    private val showForceLogoutDialog: MutableState<String?>
) : suspend (String) -> Unit {
    override suspend fun invoke(reason: String) {
        showForceLogoutDialog.value = reason
    }
}
