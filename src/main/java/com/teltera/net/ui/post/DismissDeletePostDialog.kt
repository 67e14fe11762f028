/*
 * Cancel handler for the post delete dialog: it hides the dialog without deleting anything or
 * clearing selectedPost.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class DismissDeletePostDialog(
    private val showDeletePostConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeletePostConfirmDialog.value = false
    }
}
