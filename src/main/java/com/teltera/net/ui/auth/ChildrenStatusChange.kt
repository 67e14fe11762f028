/*
 * Callback that passes a selected Int?, possibly null, with its held state to setChildrenStatus.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class ChildrenStatusChange(private val selectedChildrenStatus: MutableState<Int?>) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setChildrenStatus(selectedChildrenStatus, integer)
    }
}
