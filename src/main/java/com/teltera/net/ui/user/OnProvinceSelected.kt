/*
 * Province callback: sends the new province to setProvince, then empty strings to setCity and
 * setDistrict on every call, even a repeat choice.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnProvinceSelected(
    private val provinceState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val districtState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setProvince(provinceState, it)
        setCity(cityState, "")
        setDistrict(districtState, "")
    }
}
