/*
 * Bundles a member-list view model and seven editable filter fields into a no-argument callback.
 * When invoked, it passes all of them to applyFilters in a fixed order: province, age range,
 * education, height range, then marital status.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * Holds references to the state holders, not snapshots, so applyFilters sees whatever values they
 * contain when the callback runs.
 */
internal class ApplyFiltersAction(
    private val viewModel: AllMembersViewModel,
    private val localProvince: MutableState<String>,
    private val localMinAge: MutableState<String>,
    private val localMaxAge: MutableState<String>,
    private val localEducation: MutableState<String>,
    private val localMinHeight: MutableState<String>,
    private val localMaxHeight: MutableState<String>,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        applyFilters(
            viewModel,
            localProvince, localMinAge, localMaxAge, localEducation,
            localMinHeight, localMaxHeight, localMaritalStatus
        )
    }
}
