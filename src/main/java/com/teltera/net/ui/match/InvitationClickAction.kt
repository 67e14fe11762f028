/*
 * Decides what tapping an invitation does, based on its status string.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.MatchInvitation

internal class InvitationClickAction(
    private val invitation: MatchInvitation,
    private val viewModel: MyMatchViewModel,
    private val viewedResultInvitation: MutableState<MatchInvitation?>,
) : () -> Unit {
    override fun invoke() {
        // An answered invitation opens the result view only if it has a result, a pending one goes
        // to the view model, and any other status does nothing.
        when (invitation.status) {
            "answered" -> if (invitation.result != null) viewedResultInvitation.value = invitation
            "pending" -> viewModel.selectInvitation(invitation)
        }
    }
}
