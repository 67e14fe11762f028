/*
 * A no-argument callable that sets the shared rationale dialog flag to false each time it runs.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

class DismissNotificationRationale(private val showNotificationRationaleDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showNotificationRationaleDialog.value = false;
    }
}
