/*
 * Callback that hands the selected Int?, null included, with its state to setHousing.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class HousingChange(private val selectedHousing: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setHousing(selectedHousing, integer)
    }
}
