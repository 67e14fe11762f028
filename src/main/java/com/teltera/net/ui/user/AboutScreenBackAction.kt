/*
 * Handles back on the about screen: a press while an agreement is open only closes it, and a press
 * with none open calls onBack to leave.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class AboutScreenBackAction(
    private val onBack: () -> Unit,
    private val showAgreement: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (showAgreement.value) {
            showAgreement.value = false
        } else {
            onBack()
        }
    }
}
