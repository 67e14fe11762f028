/*
 * Success callback that sets the submitted flag back to false first, then calls onSuccess, so the
 * reset happens even if onSuccess throws.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ReportSubmittedResetAction(
    private val onSuccess: () -> Unit,
    private val submittedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        reportDialogSetSubmitted(submittedState, false)
        onSuccess()
    }
}
