/*
 * Bundles an invitation id, a current index and its answer items into one immutable value.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.MatchInvitationAnswerItem

data class AnsweringInvitationState(
    val invitationId: Long,
    val currentIndex: Int,
    val answers: List<MatchInvitationAnswerItem>
)
