/*
 * Action asking the given ChatViewModel to fetch the following list.
 */
package com.teltera.net.ui.chat

internal class FollowingListRefresher(
    private val effectiveViewModel: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        effectiveViewModel.getFollowingList()
    }
}
