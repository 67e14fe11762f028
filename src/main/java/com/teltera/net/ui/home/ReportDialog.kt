/*
 * Collects a report reason and an optional note in an alert dialog, holding the selection, the
 * note and a submitted flag in remembered state. The confirm handler is built from onConfirm and
 * those three states. Once submitted is true, the dialog shows a confirmation view whose only
 * button has a handler built from onSuccess and the flag. The small top-level functions read and
 * write the MutableState holders.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/**
 * 举报弹窗：选择原因（必选）与补充说明（选填）；提交后显示已提交，"确定"关闭。
 * The outcome itself reaches the user as the view model's toast.
 */
@Composable
internal fun ReportDialog(
    onDismiss: () -> Unit = ReportDialogEmptyAction,
    onConfirm: (String, String?) -> Unit,
    onSuccess: () -> Unit = ReportDialogEmptyAction2,
    reasons: List<String>
) {
    // remember ties this state to the dialog's time in composition. Because HomeScreen composes
    // the dialog only while its report flag is set, each reopening starts with no reason, no note
    // and submitted false.
    val selectedReason = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf(false) }

    // The outside-tap dismissal stays wired to onDismiss even after a report has been submitted.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("举报用户", fontWeight = FontWeight.Bold) },
        text = {
            if (submitted.value) {
                Text("举报已提交")
            } else {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    Text("请选择举报原因", style = MaterialTheme.typography.bodyMedium)
                    // The row and its radio button each get a handler built from the same reason
                    // and state. Selection is a plain string comparison, so two identical reasons
                    // in the list would show as selected together.
                    reasons.forEach { reason ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = ReportReasonSelectAction(reason, selectedReason)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = reportDialogSelectedReason(selectedReason) == reason,
                                onClick = ReportReasonSelectAction2(reason, selectedReason)
                            )
                            Text(reason)
                        }
                    }
                    // The note is shown at most four lines high and has no length check here.
                    OutlinedTextField(
                        value = reportDialogDescription(description),
                        onValueChange = ReportDescriptionChangeAction(description),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("补充说明（选填）") },
                        maxLines = 4
                    )
                }
            }
        },
        confirmButton = {
            if (submitted.value) {
                // After submission, only this button remains, and its handler is built from
                // onSuccess and the submitted flag.
                TextButton(onClick = ReportSubmittedResetAction(onSuccess, submitted)) { Text("确定") }
            } else {
                // The selection starts as "", so submit stays disabled until a reason is picked.
                TextButton(
                    onClick = ReportDialogConfirmAction(onConfirm, selectedReason, submitted, description),
                    enabled = reportDialogSelectedReason(selectedReason).isNotEmpty()
                ) { ReportDialogSubmitLabel(selectedReason) }
            }
        },
        dismissButton = {
            if (!submitted.value) TextButton(onClick = onDismiss) { Text("取消") }
        }
    )
}

/**
 * Reading value from composable code subscribes that caller to later changes.
 */
internal fun reportDialogSelectedReason(state: MutableState<String>): String = state.value

/**
 * A write to the MutableState triggers recomposition of every composable that read it.
 */
internal fun reportDialogSetSelectedReason(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun reportDialogDescription(state: MutableState<String>): String = state.value

/**
 * Stores the note text as given, with no trimming.
 */
internal fun reportDialogSetDescription(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Flipping this to true swaps the reason form for the confirmation text and hides the cancel
 * button.
 */
internal fun reportDialogSetSubmitted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
