/*
 * Callback that closes the auth dialog by clearing its shared state flag, without navigating
 * anywhere.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class DismissAuthDialog(private val showAuthDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
    }
}
