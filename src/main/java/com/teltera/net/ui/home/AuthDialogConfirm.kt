/*
 * Closes the auth dialog, drops any pending action without running it, and then calls the
 * navigation callback passed in.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

internal class AuthDialogConfirm(
    private val onNavigateToAuth: () -> Unit,
    private val showAuthDialog: MutableState<Boolean>,
    private val pendingAction: MutableState<(() -> Unit)?>,
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
        pendingAction.value = null
        // Navigation runs last, after both states are cleared.
        onNavigateToAuth()
    }
}
