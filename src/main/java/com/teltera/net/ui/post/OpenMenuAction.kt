/*
 * Opens a menu by setting the shared expanded state to true; CloseMenuAction does the reverse.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

private class OpenMenuAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = true
    }
}
