/*
 * Callable that closes a menu by writing false into the shared expanded state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

private class CloseMenuAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
