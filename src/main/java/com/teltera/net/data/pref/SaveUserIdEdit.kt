/*
 * Records the given id as the global current user, which CurrentUserIdFlowCollector reads back.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveUserIdEdit(private val userId: Long) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[DataStoreManager.GlobalKeys.CURRENT_USER_ID] = userId
    }
}
