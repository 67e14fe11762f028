/*
 * Closes the logout confirmation dialog by clearing its shared visibility flag.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class PersonalCenterScreenHideLogoutDialog(
    private val showLogoutDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showLogoutDialog.value = false
    }

}
