/*
 * Children callback: hands the held state and the value, null included, to setSelectedChildren.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnChildrenSelected(
    private val selectedChildrenState: MutableState<Int?>
) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setSelectedChildren(selectedChildrenState, integer)
    }
}
