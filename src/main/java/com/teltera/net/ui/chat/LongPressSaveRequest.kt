/*
 * Long-press handler that ignores the press position and raises the save-confirmation flag only
 * when a save action exists; otherwise the flag is left as it is.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class LongPressSaveRequest(
    private val onSave: (() -> Unit)?,
    private val showSaveConfirm: MutableState<Boolean>
) : (Offset) -> Unit {
    override fun invoke(position: Offset) {
        if (onSave != null) {
            showSaveConfirm.value = true
        }
    }
}
