/*
 * Opens the menu by setting menuExpanded; CloseMenuAction and the menu item actions set it back to
 * false.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class OpenMenuAction(private val menuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = true
    }
}
