/*
 * Change handler that stores each new value in localProvince unchanged, with no validation or
 * trimming.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectProvinceChange(
    private val localProvince: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        localProvince.value = value
    }
}
