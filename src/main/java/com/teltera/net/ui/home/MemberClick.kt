/*
 * Binds one member to a click callback and passes that member's id when invoked.
 */
package com.teltera.net.ui.home

import com.teltera.net.data.model.User

internal class MemberClick(
    private val onMemberClick: (Long) -> Unit,
    private val member: User,
) : () -> Unit {
    override fun invoke() {
        onMemberClick(member.id)
    }
}
