/*
 * Wraps a view model and seven pairs of read-only and editable filter states into a no-argument
 * callback. Each pair is grouped by field: the State first, then its matching MutableState. When
 * invoked, it forwards everything to cancelFilters.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * The constructor order pairs each filter State with its local MutableState, and invoke keeps that
 * pairing. Swapping two parameters of the same type would still compile but would mix up fields.
 */
internal class CancelFiltersAction(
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
        // Arguments go in the same field order as the constructor: province, age, education,
        // height, then marital status.
        cancelFilters(
            viewModel,
            filterProvince, localProvince,
            filterMinAge, localMinAge, filterMaxAge, localMaxAge,
            filterEducation, localEducation,
            filterMinHeight, localMinHeight, filterMaxHeight, localMaxHeight,
            filterMaritalStatus, localMaritalStatus
        )
    }
}
