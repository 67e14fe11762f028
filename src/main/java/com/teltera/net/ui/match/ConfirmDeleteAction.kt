/*
 * Plain click callback that forwards to the view model's confirmDelete.
 */
package com.teltera.net.ui.match

internal class ConfirmDeleteAction(
	private val viewModel: MyQuestionSetsViewModel,
) : () -> Unit {
	override fun invoke() {
		viewModel.confirmDelete()
	}
}
