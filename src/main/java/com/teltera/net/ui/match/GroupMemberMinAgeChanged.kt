/*
 * Text-change handler that writes each new min age string into localMinAge, unparsed.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberMinAgeChanged(
  private val localMinAge: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(it: String) {
    setLocalMinAge(localMinAge, it)
  }
}
