/*
 * Callback that sets the shared showCoinConfirm flag to false, so composables reading it
 * recompose.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class CreateQuestionDialogDismissCoinConfirm(
    private val showCoinConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCoinConfirm.value = false
    }
}
