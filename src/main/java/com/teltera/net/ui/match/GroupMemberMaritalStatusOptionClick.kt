/*
 * Toggles marital status. Clicking the selected option resets it to "", while a different option
 * becomes the new value.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

public class GroupMemberMaritalStatusOptionClick(
  private val option: String,
  private val localMaritalStatus: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke() {
    setLocalMaritalStatus(localMaritalStatus, if (getLocalMaritalStatus(localMaritalStatus) ==
        option) "" else option)
  }
}
