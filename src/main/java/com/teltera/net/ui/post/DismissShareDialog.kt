/*
 * Closes the share dialog by setting its visibility state to false, sharing nothing.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class DismissShareDialog(
    private val showShareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showShareDialog.value = false
    }
}
