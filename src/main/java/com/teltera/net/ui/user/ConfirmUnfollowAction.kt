/*
 * Hides the unfollow confirmation and then calls viewModel.toggleFollow, completing the unfollow
 * path that FollowOrUnfollowAction starts by raising showUnfollowConfirm.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class ConfirmUnfollowAction(
    private val viewModel: UserProfileViewModel,
    private val showUnfollowConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showUnfollowConfirm.value = false
        viewModel.toggleFollow()
    }
}
