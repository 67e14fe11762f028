/*
 * Stores each edited string in the local province state as is, with no validation.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class LocalProvinceChanged(private val localProvince: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        localProvince.value = it
    }
}
