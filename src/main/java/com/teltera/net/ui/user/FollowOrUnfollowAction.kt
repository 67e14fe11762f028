/*
 * Menu callback that always closes the menu, then either asks for unfollow confirmation or follows
 * at once.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class FollowOrUnfollowAction(
    private val isFollowed: Boolean,
    private val viewModel: UserProfileViewModel,
    private val menuExpanded: MutableState<Boolean>,
    private val showUnfollowConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        // isFollowed is fixed at construction: true raises the confirm flag for
        // ConfirmUnfollowAction, false calls toggleFollow with no dialog.
        if (isFollowed) showUnfollowConfirm.value = true else viewModel.toggleFollow()
    }
}
