/*
 * Hides the auth dialog by setting its shared visibility flag to false.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class DismissAuthDialog(
        private val showAuthDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAuthDialog.value = false
    }
}
