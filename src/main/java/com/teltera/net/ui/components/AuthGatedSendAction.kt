/*
 * Acts as a no-argument callback that sends to the given user if the current user is real-name
 * verified, and otherwise sets the auth-dialog state to true.
 */
package com.teltera.net.ui.components

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.User

internal class AuthGatedSendAction(
    private val currentUserRealNameVerified: Boolean,
    private val onSendMessage: (User) -> Unit,
    private val user: User,
    private val showAuthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The verification flag is fixed when the instance is built, so a later change in status
        // needs a new instance.
        if (currentUserRealNameVerified) {
            onSendMessage(user)
        } else {
            showAuthDialog.value = true
        }
    }
}
