/*
 * Cancels the block confirmation by clearing its flag; unlike BlockConfirmAction, it never calls
 * into the view model.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class DismissBlockConfirm(
    private val showBlockConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBlockConfirm.value = false
    }
}
