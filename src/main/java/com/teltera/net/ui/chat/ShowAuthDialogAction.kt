/*
 * A no-argument callback that shows the authentication dialog by setting its flag to true.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

/** 显示认证对话框 */
internal class ShowAuthDialogAction(
        private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = true
    }
}
