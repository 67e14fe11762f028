/*
 * Shows the fixed label text in the error color once a reason is selected, and in onSurfaceVariant
 * otherwise.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The RowScope receiver means this can only be called inside a Row's content.
 */
@Composable
fun RowScope.SubmitReportLabel(selectedReason: MutableState<String>) {
    Text(
        text = "提交举报",
        color = if (reportDialogSelectedReason(selectedReason).isNotEmpty())
            MaterialTheme.colorScheme.error
        else
            MaterialTheme.colorScheme.onSurfaceVariant
    )
}
