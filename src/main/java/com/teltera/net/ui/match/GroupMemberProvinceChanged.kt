/*
 * Text-change handler that stores each new province string in localProvince exactly as typed.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberProvinceChanged(
  private val localProvince: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(it: String) {
    setLocalProvince(localProvince, it)
  }
}
