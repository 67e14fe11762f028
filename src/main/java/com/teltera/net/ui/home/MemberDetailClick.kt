package com.teltera.net.ui.home

/**
 * Forwards a member click to the member detail navigation callback
 */
private class MemberDetailClick(private val onNavigateToMemberDetail: (Long) -> Unit) : (Long) -> Unit {
    /**
     * Passes the user id unchanged to the wrapped callback.
     */
    override fun invoke(userId: Long) = onNavigateToMemberDetail(userId)
}
