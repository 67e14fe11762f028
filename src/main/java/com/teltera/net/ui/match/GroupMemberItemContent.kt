/*
 * Draws the member card for the user at a list index, marked as selected when that user's id is in
 * the selected set.
 */
package com.teltera.net.ui.match

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.teltera.net.data.model.User

internal class GroupMemberItemContent(
    private val items: List<User>,
    private val selectedMemberIds: Set<Long>,
    private val viewModel: GroupMatchViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        // Selection matches on id alone, so two users with the same id show the same selected
        // state.
        val selected = user.id in selectedMemberIds
        val toggleSelection = GroupMemberToggleClick(viewModel, user)
        MemberSelectCard(user, selected, toggleSelection)
    }
}
