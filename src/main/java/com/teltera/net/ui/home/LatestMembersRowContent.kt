/*
 * Adds one lazy-list item for each latest member to a LazyListScope, building its content with
 * MembersItemContent and its content type with MembersItemContentType.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import com.teltera.net.data.model.User

@Suppress("FunctionName")
internal class LatestMembersRowContent(
    private val latestMembers: List<User>,
    private val onMemberClick: (Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // With a null key, items are identified by position, and an empty list adds nothing.
        scope.items(
            count = latestMembers.size,
            key = null,
            contentType = MembersItemContentType(MembersItemDefaultContentType, latestMembers),
            itemContent = { index -> MembersItemContent(latestMembers, onMemberClick)(this, index) }
        )
    }
}
