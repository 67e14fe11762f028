/*
 * Draws one invitation row of a lazy list. It takes the element at the given index and passes it
 * to the card, wiring the click, delete and inviter callbacks to small action objects that share
 * the screen's state holders.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.MatchInvitation

internal class InvitationItem(
    private val items: List<Any?>,
    private val viewModel: MyMatchViewModel,
    private val viewedResultInvitation: MutableState<MatchInvitation?>,
    private val invitationToDelete: MutableState<MatchInvitation?>,
    private val onNavigateToUserProfile: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list is typed Any?, so this cast assumes every element is a MatchInvitation, and any
        // other element throws ClassCastException.
        val invitation = items[index] as MatchInvitation
        InvitationCard(
            invitation = invitation,
            onClick = InvitationClickAction(invitation, viewModel, viewedResultInvitation),
            onDelete = RequestDeleteInvitationAction(invitation, invitationToDelete),
            onNavigateToInviter = NavigateToInviterAction(onNavigateToUserProfile, invitation),
        )
    }
}
