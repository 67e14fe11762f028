/*
 * A no-argument click callback that selects tab index 0 on WalletViewModel.
 */
package com.teltera.net.ui.wallet

class SelectFirstTab(
private val viewModel: WalletViewModel,
) : () -> Unit {
override fun invoke() {viewModel.selectTab(0)}
}
