/*
 * Speed match action gated on real-name verification: a verified user reaches onSpeedMatch with
 * the member, which may be null; otherwise only setShowAuthDialog is called, with true.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.User

internal class UserProfileSpeedMatchClick(
    private val currentUserRealNameVerified: Boolean,
    private val onSpeedMatch: (User?) -> Unit,
    private val member: User?,
    private val showAuthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (currentUserRealNameVerified) {
            onSpeedMatch(member)
        } else setShowAuthDialog(showAuthDialog, true)
    }
}
