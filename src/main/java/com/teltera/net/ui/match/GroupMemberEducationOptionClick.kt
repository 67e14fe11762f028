/*
 * Toggles education. Clicking the option already held clears it to "", and any other option
 * replaces it.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberEducationOptionClick(
  private val option: String,
  private val localEducation: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke() {
    setLocalEducation(localEducation, if (getLocalEducation(localEducation) == option) "" else option)
  }
}
