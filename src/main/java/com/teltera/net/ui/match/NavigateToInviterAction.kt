/*
 * Click handler that passes the invitation's fromUserId to the profile-navigation callback.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.MatchInvitation

internal class NavigateToInviterAction(
    private val onNavigateToUserProfile: (Long) -> Unit,
    private val invitation: MatchInvitation,
) : () -> Unit {
    override fun invoke() {
        onNavigateToUserProfile(invitation.fromUserId)
    }
}
