/*
 * A no-argument click callback that selects tab index 1 on WalletViewModel.
 */
package com.teltera.net.ui.wallet

class SelectSecondTab(
private val viewModel: WalletViewModel,
) : () -> Unit {
override fun invoke() {viewModel.selectTab(1)}
}
