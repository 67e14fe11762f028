/*
 * Callback that hands the selected Int?, null included, with its held state to setBodyType.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class BodyTypeChange(private val selectedBodyType: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setBodyType(selectedBodyType, integer)
    }
}
