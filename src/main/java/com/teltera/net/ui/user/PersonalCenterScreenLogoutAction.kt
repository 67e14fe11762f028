/*
 * Confirms logout: it hides the dialog first, then asks the view model to log out and passes
 * onLogout wrapped as the completion callback.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.ui.auth.AuthViewModel

internal class PersonalCenterScreenLogoutAction(
    private val viewModel: AuthViewModel,
    private val showLogoutDialog: MutableState<Boolean>,
    private val onLogout: () -> Unit
) : () -> Unit {

    override fun invoke() {
        showLogoutDialog.value = false
        viewModel.logoutWithCallback(PersonalCenterScreenLogoutCallback(onLogout))
    }

}
