/*
 * Builds a callback that asks viewModel to delete the invitation by id, then resets
 * invitationToDelete to null.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.MatchInvitation

fun DeleteInvitationAction(
    viewModel: MyMatchViewModel,
    invitation: MatchInvitation,
    invitationToDelete: MutableState<MatchInvitation?>
): () -> Unit = {
        viewModel.deleteInvitation(invitation.id)
        invitationToDelete.value = null
    }
