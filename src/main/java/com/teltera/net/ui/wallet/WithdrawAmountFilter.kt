/*
 * Stores a typed amount only if it is digits, an optional dot and up to two decimals: "12.3" or
 * "." pass, while "1.234" leaves the text unchanged.
 */
package com.teltera.net.ui.wallet

import androidx.compose.runtime.MutableState

internal class WithdrawAmountFilter(
    private val amountText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        value: String
    ) {
        val regex = "^\\d*\\.?\\d{0,2}$".toRegex()
        if (value.isEmpty() || regex.matches(value)) {
            setWithdrawAmountText(
                amountText = amountText,
                value = value
            )
        }
    }
}
