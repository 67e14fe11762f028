/*
 * Opens the nickname edit dialog, first filling the shared edit field with the current user's
 * nickname.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltera.net.data.model.User

internal class PersonalCenterScreenEditNickname(
    private val currentUser: State<User?>,
    private val newNickname: MutableState<String>,
    private val showEditNicknameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no current user, the field starts as an empty string instead of null.
        newNickname.value = currentUser.value?.nickname ?: ""
        showEditNicknameDialog.value = true
    }
}
