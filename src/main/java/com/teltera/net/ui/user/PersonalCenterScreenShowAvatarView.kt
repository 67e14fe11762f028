/*
 * Opens the avatar view dialog by setting its shared visibility flag to true.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class PersonalCenterScreenShowAvatarView(
    private val showAvatarViewDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showAvatarViewDialog.value = true
    }

}
