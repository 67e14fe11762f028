/*
 * Collapses the city menu by setting the shared expanded flag to false.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class CityMenuDismiss(
    private val cityExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        cityExpanded.value = false
    }
}
