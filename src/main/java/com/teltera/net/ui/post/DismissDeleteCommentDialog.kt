/*
 * Cancel handler for the comment delete dialog; it only hides the dialog and leaves the selected
 * comment unchanged.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class DismissDeleteCommentDialog(
    private val showDeleteConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmDialog.value = false
    }
}
