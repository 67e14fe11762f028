/*
 * Callback that hands the chosen Int?, null included, to setGender along with its state.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class GenderChange(private val selectedGender: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setGender(selectedGender, integer)
    }
}
