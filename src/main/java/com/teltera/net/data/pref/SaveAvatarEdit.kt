/*
 * Writes the given avatar string under this user's avatar key, replacing any earlier value;
 * ClearCurrentUserEdit removes that key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveAvatarEdit(
    private val manager: DataStoreManager,
    private val userId: Long,
    private val avatar: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[manager.userKey(userId, "avatar")] = avatar
    }
}
