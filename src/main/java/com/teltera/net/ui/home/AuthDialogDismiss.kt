/*
 * Closes the auth dialog and drops the pending action without running it or navigating anywhere.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

internal class AuthDialogDismiss(
    private val showAuthDialog: MutableState<Boolean>,
    private val pendingAction: MutableState<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
        pendingAction.value = null
    }
}
