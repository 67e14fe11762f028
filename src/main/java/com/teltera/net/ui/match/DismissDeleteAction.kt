/*
 * Plain click callback that forwards to the view model's dismissDelete.
 */
package com.teltera.net.ui.match

internal class DismissDeleteAction(
	private val viewModel: MyQuestionSetsViewModel,
) : () -> Unit {
	override fun invoke() {
		viewModel.dismissDelete()
	}
}
