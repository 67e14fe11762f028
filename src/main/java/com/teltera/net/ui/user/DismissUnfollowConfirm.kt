/*
 * Cancels the unfollow confirmation by clearing its flag; unlike ConfirmUnfollowAction, it never
 * calls toggleFollow.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class DismissUnfollowConfirm(
    private val showUnfollowConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showUnfollowConfirm.value = false
    }
}
