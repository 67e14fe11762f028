/*
 * Hides the auth dialog and then calls the supplied navigation callback, clearing the flag before
 * navigating.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class DismissAuthDialogAndNavigate(
private val onNavigateToAuth: () -> Unit,
private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
                onNavigateToAuth()
    }
}
