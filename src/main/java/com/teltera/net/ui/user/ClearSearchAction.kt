/*
 * Clears the search keyword by setting an empty string on the view model.
 */
package com.teltera.net.ui.user

internal class ClearSearchAction(private val viewModel: AllMembersViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.setSearchKeyword("")
    }
}
