/*
 * Handles the filter button. It first syncs each of the seven local editing states from its
 * matching view model filter state, then asks the view model to toggle the filter panel. The sync
 * runs on every call, with no branch on whether the panel is opening or closing, so any unapplied
 * local edits are replaced by the current filters each time.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ToggleFiltersAction(
    private val viewModel: AllMembersViewModel,
    private val filterProvince: State<String>,
    private val localProvince: MutableState<String>,
    private val filterMinAge: State<String>,
    private val localMinAge: MutableState<String>,
    private val filterMaxAge: State<String>,
    private val localMaxAge: MutableState<String>,
    private val filterEducation: State<String>,
    private val localEducation: MutableState<String>,
    private val filterMinHeight: State<String>,
    private val localMinHeight: MutableState<String>,
    private val filterMaxHeight: State<String>,
    private val localMaxHeight: MutableState<String>,
    private val filterMaritalStatus: State<String>,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Copy the view model's current filters into the local editing state before toggling the panel.
        syncLocalFromViewModel(
            filterProvince,
            localProvince,
            filterMinAge,
            localMinAge,
            filterMaxAge,
            localMaxAge,
            filterEducation,
            localEducation,
            filterMinHeight,
            localMinHeight,
            filterMaxHeight,
            localMaxHeight,
            filterMaritalStatus,
            localMaritalStatus,
        )
        // This is called only after the sync, so the local state already matches the filters when
        // the panel toggles.
        viewModel.toggleFilters()
    }
}
