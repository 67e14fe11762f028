/*
 * Draws the submit label, whose color shows whether a report reason has been chosen.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ReportDialogSubmitLabel(
    selectedReasonState: MutableState<String>
) {
    Text(
        text = "提交举报",
        color = if (reportDialogSelectedReason(selectedReasonState).isNotEmpty()) {
            MaterialTheme.colorScheme.error
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
    )
}
