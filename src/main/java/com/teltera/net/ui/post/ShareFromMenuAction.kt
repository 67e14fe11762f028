/*
 * Menu item handler that swaps the open menu for the share dialog: it collapses the menu, then
 * shows the dialog.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

private class ShareFromMenuAction(
    private val expanded: MutableState<Boolean>,
    private val showShareDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        showShareDialog.value = true
    }
}
