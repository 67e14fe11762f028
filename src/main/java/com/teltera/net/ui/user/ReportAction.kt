/*
 * Closes the menu first, then asks the view model to show its report dialog through
 * showReportDialog.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class ReportAction(
    private val viewModel: UserProfileViewModel,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        viewModel.showReportDialog()
    }
}
