/*
 * Text-change handler that writes each new max age string into localMaxAge, unparsed.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberMaxAgeChanged(
  private val localMaxAge: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(it: String) {
    setLocalMaxAge(localMaxAge, it)
  }
}
