/*
 * Adapts WalletViewModel.getStatusName to a function type, passing a null status straight through.
 */
package com.teltera.net.ui.wallet

class StatusName(
private val viewModel: WalletViewModel,
) : (String?) -> String {
override fun invoke(status: String?): String {return viewModel.getStatusName(status)}
}
