/*
 * Text-change handler that writes each new min height string into localMinHeight without parsing
 * it.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberMinHeightChanged(
  private val localMinHeight: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(it: String) {
    setLocalMinHeight(localMinHeight, it)
  }
}
