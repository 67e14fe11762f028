/*
 * Click handler that tells the view model to select tab index 0.
 */
package com.teltera.net.ui.match

internal class SelectFirstTab(
    private val viewModel: MyMatchViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectTab(0)
    }
}
