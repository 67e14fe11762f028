/*
 * Turns a User click into the profile-navigation callback, passing only the user's id.
 */
package com.teltera.net.ui.chat

import com.teltera.net.data.model.User

internal class UserProfileClickHandler(
    private val onNavigateToUserProfile: (userId: Long) -> Unit
) : (User) -> Unit {
    override fun invoke(user: User) {
        onNavigateToUserProfile(user.id)
    }
}
