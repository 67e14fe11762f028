/*
 * Cancel callback for the member filter form: it pairs each filter's read-only State with its
 * editable local MutableState, seven pairs in all. When invoked, it hands all fourteen states plus
 * the view model to memberSelectStepCancelFilters. Nothing is read or written here, and no work is
 * done at construction.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class MemberSelectCancelFilters(
    private val viewModel: MarriageMatchViewModel,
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
        // The states themselves are passed, not their values, so the helper sees whatever they
        // hold when cancel runs; named arguments keep the same-typed String pairs from being
        // swapped.
        memberSelectStepCancelFilters(
            viewModel = viewModel,
            filterProvince = filterProvince,
            localProvince = localProvince,
            filterMinAge = filterMinAge,
            localMinAge = localMinAge,
            filterMaxAge = filterMaxAge,
            localMaxAge = localMaxAge,
            filterEducation = filterEducation,
            localEducation = localEducation,
            filterMinHeight = filterMinHeight,
            localMinHeight = localMinHeight,
            filterMaxHeight = filterMaxHeight,
            localMaxHeight = localMaxHeight,
            filterMaritalStatus = filterMaritalStatus,
            localMaritalStatus = localMaritalStatus,
        )
    }
}
