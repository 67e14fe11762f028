/*
 * Adapts WalletViewModel.getPaymentChannelName to a function type, passing a null channel straight
 * through.
 */
package com.teltera.net.ui.wallet

class PaymentChannelName(
private val viewModel: WalletViewModel,
) : (String?) -> String {
override fun invoke(channel: String?): String {return viewModel.getPaymentChannelName(channel)}
}
