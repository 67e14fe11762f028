/*
 * Hides the menu and shows the block confirmation by setting the two shared Compose state flags it
 * was given.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class BlockAction(
    private val menuExpanded: MutableState<Boolean>,
    private val showBlockConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        showBlockConfirm.value = true
    }
}
