/*
 * Car status callback: forwards the held state and the true, false or null choice to
 * setSelectedCarStatus.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnCarStatusSelected(
    private val selectedCarStatusState: MutableState<Boolean?>
) : (Boolean?) -> Unit {
    override fun invoke(b: Boolean?) {
        setSelectedCarStatus(selectedCarStatusState, b)
    }
}
