/*
 * Long-click action that hides the context menu through shared state, then runs the given
 * callback.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class ContextMenuLongClickAction(
    private val onLongClick: () -> Unit,
    private val showContextMenuState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showContextMenuState.value = false
        onLongClick()
    }
}
