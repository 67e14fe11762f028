/*
 * Click callback bound to one fixed reason string, which it stores through
 * reportDialogSetSelectedReason when invoked.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ReportReasonSelectAction(
    private val reason: String,
    private val selectedReasonState: MutableState<String>
) : () -> Unit {
    override fun invoke() = reportDialogSetSelectedReason(selectedReasonState, reason)
}
