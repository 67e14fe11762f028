/*
 * When invoked, closes the province menu by setting the shared expanded flag to false.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ProvinceMenuDismiss(
    private val provinceExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        provinceExpanded.value = false
    }
}
