/*
 * Deletes the five per-user entries for the given id, using keys built by manager.userKey, and
 * then the global current-user id. All six removals happen in one edit, and other global keys stay
 * untouched.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearCurrentUserEdit(
    private val manager: DataStoreManager,
    private val userId: Long
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p.remove(manager.userKey(userId, "token"))
        p.remove(manager.userKey(userId, "phone"))
        p.remove(manager.userKey(userId, "nickname"))
        p.remove(manager.userKey(userId, "avatar"))
        p.remove(manager.userKey(userId, "password"))
        p.remove(DataStoreManager.GlobalKeys.CURRENT_USER_ID)
    }
}
