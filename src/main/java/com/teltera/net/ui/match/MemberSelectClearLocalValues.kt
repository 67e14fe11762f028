/*
 * Resets every local filter field to the empty string; it holds no reference to the applied
 * filters or the view model, so those are not changed.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectClearLocalValues(
    private val localProvince: MutableState<String>,
    private val localMinAge: MutableState<String>,
    private val localMaxAge: MutableState<String>,
    private val localEducation: MutableState<String>,
    private val localMinHeight: MutableState<String>,
    private val localMaxHeight: MutableState<String>,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The empty string is also what the option toggles write for "none selected"; each write
        // triggers recomposition of that state's readers.
        localProvince.value = ""
        localMinAge.value = ""
        localMaxAge.value = ""
        localEducation.value = ""
        localMinHeight.value = ""
        localMaxHeight.value = ""
        localMaritalStatus.value = ""
    }
}
