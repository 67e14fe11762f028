/*
 * Click handler that passes the view model and seven pairs of filter state and local state to
 * cancelFilters. Each field comes as a pair, with the read-only filter State first and its
 * MutableState local copy second. The seven pairs run in a fixed order from province to marital
 * status, which must line up with cancelFilters' parameters.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

public class GroupMemberCancelFiltersClick(
  private val viewModel: GroupMatchViewModel,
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
) : Function0<Unit> {
  public override operator fun invoke() {
    cancelFilters(viewModel, filterProvince, localProvince, filterMinAge, localMinAge, filterMaxAge,
        localMaxAge, filterEducation, localEducation, filterMinHeight, localMinHeight,
        filterMaxHeight, localMaxHeight, filterMaritalStatus, localMaritalStatus)
  }
}
