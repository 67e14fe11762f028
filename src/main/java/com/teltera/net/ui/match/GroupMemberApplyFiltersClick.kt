/*
 * Bundles the view model and the seven local filter states into a click handler. On each invoke it
 * hands them unchanged to applyFilters. The argument order there must match that function's
 * parameter order.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberApplyFiltersClick(
  private val viewModel: GroupMatchViewModel,
  private val localProvince: MutableState<String>,
  private val localMinAge: MutableState<String>,
  private val localMaxAge: MutableState<String>,
  private val localEducation: MutableState<String>,
  private val localMinHeight: MutableState<String>,
  private val localMaxHeight: MutableState<String>,
  private val localMaritalStatus: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke() {
    applyFilters(viewModel, localProvince, localMinAge, localMaxAge, localEducation, localMinHeight,
        localMaxHeight, localMaritalStatus)
  }
}
