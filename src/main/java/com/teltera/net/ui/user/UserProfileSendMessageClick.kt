/*
 * Message button action gated on real-name verification: a verified user reaches onSendMessage
 * with the member, which may be null; otherwise only setShowAuthDialog is called, with true.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.User

internal class UserProfileSendMessageClick(
    private val currentUserRealNameVerified: Boolean,
    private val onSendMessage: (User?) -> Unit,
    private val member: User?,
    private val showAuthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (currentUserRealNameVerified) {
            onSendMessage(member)
        } else setShowAuthDialog(showAuthDialog, true)
    }
}
