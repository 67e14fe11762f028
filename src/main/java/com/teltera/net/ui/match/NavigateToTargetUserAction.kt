/*
 * Click handler that passes the record's targetUserId to the profile-navigation callback.
 */
package com.teltera.net.ui.match

import com.teltera.net.data.model.MyMatchRecord

internal class NavigateToTargetUserAction(
    private val onNavigateToUserProfile: (Long) -> Unit,
    private val record: MyMatchRecord,
) : () -> Unit {
    override fun invoke() {
        onNavigateToUserProfile(record.targetUserId)
    }
}
