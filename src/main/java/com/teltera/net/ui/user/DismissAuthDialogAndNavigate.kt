/*
 * Closes the auth dialog before calling onNavigateToAuth, so the flag is already false when the
 * navigation callback runs.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class DismissAuthDialogAndNavigate(
    private val onNavigateToAuth: () -> Unit,
    private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
        onNavigateToAuth()
    }
}
