/*
 * City callback: passes the held city state and the new string to setCity.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnCitySelected(
    private val cityState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setCity(cityState, it)
    }
}
