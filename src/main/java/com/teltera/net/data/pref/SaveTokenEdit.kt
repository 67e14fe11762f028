/*
 * Writes the given token under this user's token key, replacing any earlier value;
 * ClearCurrentUserEdit removes that key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveTokenEdit(
    private val manager: DataStoreManager,
    private val userId: Long,
    private val token: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[manager.userKey(userId, "token")] = token
    }
}
