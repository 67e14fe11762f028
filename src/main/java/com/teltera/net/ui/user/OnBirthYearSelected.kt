/*
 * Birth year callback: hands the held state and the value, null included, to setSelectedBirthYear.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnBirthYearSelected(
    private val selectedBirthYearState: MutableState<Int?>
) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setSelectedBirthYear(selectedBirthYearState, integer)
    }
}
