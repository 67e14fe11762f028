/*
 * Resets all seven local filter states (province, age range, education, height range, marital
 * status) to empty strings through their setters, one after another. It holds no view model, so
 * only these local states change.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class ClearLocalFiltersClick(
  private val localProvince: MutableState<String>,
  private val localMinAge: MutableState<String>,
  private val localMaxAge: MutableState<String>,
  private val localEducation: MutableState<String>,
  private val localMinHeight: MutableState<String>,
  private val localMaxHeight: MutableState<String>,
  private val localMaritalStatus: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke() {
    setLocalProvince(localProvince, "")
    setLocalMinAge(localMinAge, "")
    setLocalMaxAge(localMaxAge, "")
    setLocalEducation(localEducation, "")
    setLocalMinHeight(localMinHeight, "")
    setLocalMaxHeight(localMaxHeight, "")
    setLocalMaritalStatus(localMaritalStatus, "")
  }
}
