/*
 * Body type callback: hands the held state and the value, null included, to setSelectedBodyType.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnBodyTypeSelected(
    private val selectedBodyTypeState: MutableState<Int?>
) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        setSelectedBodyType(selectedBodyTypeState, integer)
    }
}
