/*
 * Builds a callback that only resets invitationToDelete to null and deletes nothing.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.MatchInvitation

fun DismissInvitationDelete(
    invitationToDelete: MutableState<MatchInvitation?>
): () -> Unit = { invitationToDelete.value = null }
