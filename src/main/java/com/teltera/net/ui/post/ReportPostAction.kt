/*
 * Menu item handler for reporting: it closes the menu first, then asks the view model to show its
 * post report dialog.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class ReportPostAction(
    private val viewModel: PostViewModel,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
        viewModel.showPostReportDialog()
    }
}
