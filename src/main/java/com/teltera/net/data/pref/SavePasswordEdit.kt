/*
 * Writes the given password string under this user's password key, replacing any earlier value;
 * ClearCurrentUserEdit removes that key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePasswordEdit(
    private val manager: DataStoreManager,
    private val userId: Long,
    private val password: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[manager.userKey(userId, "password")] = password
    }
}
