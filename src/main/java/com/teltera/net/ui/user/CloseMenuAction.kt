/*
 * Callback that hides the menu by setting the shared menuExpanded state to false, whatever its
 * value was.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class CloseMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
    }
}
