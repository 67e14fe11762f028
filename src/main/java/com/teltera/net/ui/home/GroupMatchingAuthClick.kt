/*
 * Click handler for the group matching button. It passes the real-name verification flag, the
 * shared pending-action and dialog states, and the group navigation callback to
 * matchingButtonsSectionWithAuthCheck. The flag is fixed when the instance is built.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

internal class GroupMatchingAuthClick(
    private val onGroupMatchingClick: () -> Unit,
    private val currentUserRealNameVerified: Boolean,
    private val pendingAction: MutableState<(() -> Unit)?>,
    private val showAuthDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        matchingButtonsSectionWithAuthCheck(
            currentUserRealNameVerified = currentUserRealNameVerified,
            pendingAction = pendingAction,
            showAuthDialog = showAuthDialog,
            onAllowedNavigate = onGroupMatchingClick
        )
    }
}
