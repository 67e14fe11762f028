/*
 * Requests an invitation's deletion by storing it in the shared state holder. Nothing is removed
 * here; only the state is set.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.MatchInvitation

internal class RequestDeleteInvitationAction(
    private val invitation: MatchInvitation,
    private val invitationToDelete: MutableState<MatchInvitation?>,
) : () -> Unit {
    override fun invoke() {
        invitationToDelete.value = invitation
    }
}
