package com.teltera.net.ui.user

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.unit.dp

/**
 * 举报用户对话框：选择举报原因（必选）并填写补充说明（可选）。
 * The result of a submit is shown inside the dialog: a success offers 确定 (onSuccess), an error
 * leaves the form open for another try.
 */
@Composable
fun ReportDialog(
    show: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (reason: String, description: String?) -> Unit,
    onSuccess: () -> Unit = EmptyReportDialogAction1,
    reasons: List<String>,
    isSubmitting: Boolean = false,
    resultMessage: String? = null,
    isError: Boolean = false
) {
    if (!show) return
    val selectedReason = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val submitted = remember { mutableStateOf(false) }
    val succeeded = resultMessage != null && !isError

    AlertDialog(
        // While a report is on its way the dialog stays open.
        onDismissRequest = if (isSubmitting) EmptyReportDialogAction2 else onDismiss,
        title = { Text("举报用户", fontWeight = FontWeight.Bold) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                if (resultMessage != null) {
                    Text(
                        resultMessage,
                        color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                    )
                    Spacer(Modifier.height(8.dp))
                }
                if (!succeeded) {
                    Text("请选择举报原因", style = MaterialTheme.typography.bodyMedium)
                    reasons.forEach { reason ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = SelectReasonAction1(reason, selectedReason)),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = reportDialogSelectedReason(selectedReason) == reason,
                                onClick = SelectReasonAction2(reason, selectedReason)
                            )
                            Text(reason)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = reportDialogDescription(description),
                        onValueChange = SetDescriptionAction(description),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("补充说明（选填）") },
                        maxLines = 4
                    )
                }
            }
        },
        confirmButton = {
            if (succeeded) {
                TextButton(onClick = SubmitSuccessAction(onSuccess, submitted)) { Text("确定") }
            } else {
                TextButton(
                    onClick = SubmitReportAction(onConfirm, selectedReason, submitted, description),
                    enabled = !isSubmitting
                ) {
                    if (isSubmitting) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    else SubmitReportLabel(selectedReason)
                }
            }
        },
        dismissButton = {
            if (!succeeded) TextButton(onClick = onDismiss, enabled = !isSubmitting) { Text("取消") }
        }
    )
}

// Reads and writes of the dialog's state, as the report pieces call them.
internal fun reportDialogSelectedReason(state: MutableState<String>): String = state.value
internal fun setReportDialogSelectedReason(state: MutableState<String>, value: String) { state.value = value }
internal fun reportDialogDescription(state: MutableState<String>): String = state.value
internal fun setReportDialogDescription(state: MutableState<String>, value: String) { state.value = value }
internal fun setReportDialogSubmitted(state: MutableState<Boolean>, value: Boolean) { state.value = value }
