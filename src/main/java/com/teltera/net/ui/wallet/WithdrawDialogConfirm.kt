/*
 * Binds a fixed amount to onConfirm so the callback runs without arguments.
 */
package com.teltera.net.ui.wallet

internal class WithdrawDialogConfirm(
    private val onConfirm: (Double) -> Unit,
    private val amount: Double,
) : () -> Unit {
    override fun invoke() {
        onConfirm(amount)
    }
}
