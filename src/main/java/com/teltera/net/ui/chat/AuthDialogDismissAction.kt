/*
 * Function object that closes the auth dialog by clearing its shared state, then navigates to
 * auth.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class AuthDialogDismissAction(
    private val onNavigateToAuth: () -> Unit,
    private val showAuthDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialogState.value = false
        onNavigateToAuth()
    }
}
