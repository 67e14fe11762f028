/*
 * Fills a lazy column with one row per invitation. Each row delegates to InvitationItem, which
 * turns shared state holders and callbacks into click, delete and navigation actions.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.MatchInvitation

internal class InvitationListContent(
    private val invitations: State<List<MatchInvitation>>,
    private val viewModel: MyMatchViewModel,
    private val viewedResultInvitation: MutableState<MatchInvitation?>,
    private val invitationToDelete: MutableState<MatchInvitation?>,
    private val onNavigateToUserProfile: (Long) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once, so the count, the content-type lookup and every row index into
        // the same snapshot.
        val list = invitations.value
        // A null key makes the lazy list key rows by position, so a row's state follows its index
        // rather than a particular invitation when the list changes order; NullContentType gives
        // every row the null content type.
        lazyColumn.items(
            count = list.size,
            key = null,
            contentType = ItemContentTypeAt(
                contentType = NullContentType,
                items = list,
            ),
            itemContent = { index ->
                InvitationItem(
                    items = list,
                    viewModel = viewModel,
                    viewedResultInvitation = viewedResultInvitation,
                    invitationToDelete = invitationToDelete,
                    onNavigateToUserProfile = onNavigateToUserProfile,
                )(this, index)
            },
        )
    }
}
