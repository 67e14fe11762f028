/*
 * Callback that clears the save-confirmation flag first, then runs onSave; with a null onSave it
 * only clears the flag.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class ConfirmSaveAction(
    private val onSave: (() -> Unit)?,
    private val showSaveConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSaveConfirm.value = false
        onSave?.invoke()
    }
}
