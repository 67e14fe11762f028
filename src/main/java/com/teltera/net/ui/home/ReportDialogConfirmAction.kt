/*
 * Confirm callback for the report dialog that does nothing until a reason is selected, then sets
 * the submitted flag and hands the reason and description to onConfirm.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ReportDialogConfirmAction(
    private val onConfirm: (String, String?) -> Unit,
    private val selectedReasonState: MutableState<String>,
    private val submittedState: MutableState<Boolean>,
    private val descriptionState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (reportDialogSelectedReason(selectedReasonState).isNotEmpty()) {
            reportDialogSetSubmitted(submittedState, true)
            // A blank description is sent as null, so onConfirm gets text only when some was
            // entered.
            onConfirm(
                reportDialogSelectedReason(selectedReasonState),
                reportDialogDescription(descriptionState).takeIf { it.isNotBlank() })
        }
    }
}
