/*
 * Stores one reason string with a state holder and, when invoked, passes both to
 * setReportDialogSelectedReason.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class SelectReasonAction1(
    private val reason: String,
    private val selectedReason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setReportDialogSelectedReason(selectedReason, reason)
    }
}
