/*
 * Callback that hands the selected Int?, null included, with its state to setIncome.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class IncomeChange(private val selectedIncome: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setIncome(selectedIncome, integer)
    }
}
