/*
 * Renders the avatar of the member at a given list index and wires a click that reports that
 * member's id.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.teltera.net.data.model.User

internal class MembersItemContent(
    private val items: List<User>,
    private val onMemberClick: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val user = items[index]
        MemberAvatar(
            user = user,
            onClick = MemberClick(onMemberClick, user)
        )
    }
}
