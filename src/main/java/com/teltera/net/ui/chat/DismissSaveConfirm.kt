/*
 * Callback that clears the shared save-confirmation flag and does nothing else, so no save runs.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class DismissSaveConfirm(
    private val showSaveConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showSaveConfirm.value = false
    }
}
