/*
 * Clears the submitted flag, then calls onSuccess.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class SubmitSuccessAction(
    private val onSuccess: () -> Unit,
    private val submitted: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is reset before onSuccess runs.
        setReportDialogSubmitted(submitted, false)
        onSuccess()
    }
}
