/*
 * Sets the shared showToolbar state to false to hide the toolbar; repeated calls change nothing.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class HideToolbarAction(
    private val showToolbar: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showToolbar.value = false
    }
}
