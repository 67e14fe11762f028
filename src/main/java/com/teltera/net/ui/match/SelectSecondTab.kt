/*
 * Click handler that tells the view model to select tab index 1.
 */
package com.teltera.net.ui.match

internal class SelectSecondTab(
    private val viewModel: MyMatchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectTab(1)
    }
}
