/*
 * Submits a report only after a reason has been chosen.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class SubmitReportAction(
    private val onConfirm: (String, String?) -> Unit,
    private val selectedReason: MutableState<String>,
    private val submitted: MutableState<Boolean>,
    private val description: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // An empty reason makes invoke do nothing, so neither the submitted flag nor onConfirm is
        // touched.
        if (reportDialogSelectedReason(selectedReason).isNotEmpty()) {
            // The submitted flag is set before onConfirm runs.
            setReportDialogSubmitted(submitted, true)
            // A blank description, such as "   ", reaches onConfirm as null instead of an empty
            // string.
            onConfirm(
                reportDialogSelectedReason(selectedReason),
                reportDialogDescription(description).ifBlank { null }
            )
        }
    }
}
