/*
 * Text-change handler that writes each new max height string into localMaxHeight without parsing
 * it.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberMaxHeightChanged(
  private val localMaxHeight: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(it: String) {
    setLocalMaxHeight(localMaxHeight, it)
  }
}
