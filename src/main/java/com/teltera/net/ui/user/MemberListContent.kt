/*
 * Adds one list row per user in filteredMembers to a LazyListScope. Each row is a MemberListItem
 * whose click logs the user's id and nickname, then passes the id to onMemberClick.
 */
package com.teltera.net.ui.user

import android.util.Log
import androidx.compose.foundation.lazy.LazyListScope
import com.teltera.net.data.model.User

internal class MemberListContent(
    private val filteredMembers: List<User>,
    private val onMemberClick: (Long) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // With key = null, Compose keys rows by position, so a row's state follows its index
        // rather than the user. contentType is null for every row, so all rows share one content
        // type.
        lazyListScope.items(
            count = filteredMembers.size,
            key = null,
            contentType = { null },
            itemContent = { index ->
                val user = filteredMembers[index]
                MemberListItem(
                    user = user,
                    onClick = {
                        Log.d("AllMembersScreen", "点击会员: ${user.id}, ${user.nickname}")
                        onMemberClick(user.id)
                    }
                )
            }
        )
    }
}
