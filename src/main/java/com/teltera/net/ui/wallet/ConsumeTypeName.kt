/*
 * Adapts WalletViewModel.getConsumeTypeName to a function type, passing a null type straight
 * through.
 */
package com.teltera.net.ui.wallet

class ConsumeTypeName(
private val viewModel: WalletViewModel,
) : (String?) -> String {
override fun invoke(type: String?): String {return viewModel.getConsumeTypeName(type)}
}
