/*
 * Closes the menu, then hands member.id to onNavigateToUserPosts; the callback receives only the
 * id, never the User object.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.User

class NavigateToUserPostsAction(
    private val onNavigateToUserPosts: (Long) -> Unit,
    private val member: User,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        onNavigateToUserPosts(member.id)
    }
}
