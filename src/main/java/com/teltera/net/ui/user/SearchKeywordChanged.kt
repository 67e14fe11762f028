/*
 * Passes each edited search text straight to the view model's keyword setter.
 */
package com.teltera.net.ui.user

internal class SearchKeywordChanged(private val viewModel: AllMembersViewModel) :
    (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.setSearchKeyword(it)
    }
}
