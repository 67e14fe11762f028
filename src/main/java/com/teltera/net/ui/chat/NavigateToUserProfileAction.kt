/*
 * Binds a fixed userId into a no-argument action that calls onNavigateToUserProfile with it.
 */
package com.teltera.net.ui.chat

internal class NavigateToUserProfileAction(
    private val onNavigateToUserProfile: (Long) -> Unit,
    private val userId: Long,
) : () -> Unit {
    override fun invoke() {
        onNavigateToUserProfile(userId)
    }
}
