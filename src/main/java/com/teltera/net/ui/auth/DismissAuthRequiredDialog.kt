/*
 * Hides the auth-required dialog by clearing its shared visibility flag.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class DismissAuthRequiredDialog(
    private val showAuthRequiredDialog: MutableState<Boolean>,
) {
    operator fun invoke() {
        showAuthRequiredDialog.value = false
    }
}
