/*
 * Closes the nickname edit dialog by clearing its shared visibility flag.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class PersonalCenterScreenHideNicknameDialog(
    private val showEditNicknameDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showEditNicknameDialog.value = false
    }

}
