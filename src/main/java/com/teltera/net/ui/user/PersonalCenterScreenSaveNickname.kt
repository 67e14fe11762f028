/*
 * Saves the edited nickname through the view model and then closes the edit dialog.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.ui.auth.AuthViewModel

internal class PersonalCenterScreenSaveNickname(
    private val viewModel: AuthViewModel,
    private val newNickname: MutableState<String>,
    private val showEditNicknameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Blank input, such as "" or "   ", is ignored: nothing is saved and the dialog stays
        // open.
        if (newNickname.value.isNotBlank()) {
            viewModel.updateNickname(newNickname.value)
            showEditNicknameDialog.value = false
        }
    }
}
