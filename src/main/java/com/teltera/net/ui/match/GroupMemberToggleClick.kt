/*
 * Click handler that asks the view model to toggle whether this one member is selected.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.User

public class GroupMemberToggleClick(
  private val viewModel: GroupMatchViewModel,
  private val member: User,
) : Function0<Unit> {
  public override operator fun invoke() {
    viewModel.toggleMemberSelection(member)
  }
}
