/*
 * Resets all seven local filter editing states to the empty string, which the option toggles also
 * use to mean no selection; the view model's filters are not touched.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ResetLocalFiltersAction(
    private val localProvince: MutableState<String>,
    private val localMinAge: MutableState<String>,
    private val localMaxAge: MutableState<String>,
    private val localEducation: MutableState<String>,
    private val localMinHeight: MutableState<String>,
    private val localMaxHeight: MutableState<String>,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    /**
     * Each assignment is independent, so their order does not matter.
     */
    override fun invoke() {
        localProvince.value = ""
        localMinAge.value = ""
        localMaxAge.value = ""
        localEducation.value = ""
        localMinHeight.value = ""
        localMaxHeight.value = ""
        localMaritalStatus.value = ""
    }
}
