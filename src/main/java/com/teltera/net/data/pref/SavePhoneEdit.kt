/*
 * Writes the given phone string under this user's phone key, replacing any earlier value;
 * ClearCurrentUserEdit removes that key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SavePhoneEdit(
    private val manager: DataStoreManager,
    private val userId: Long,
    private val phone: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[manager.userKey(userId, "phone")] = phone
    }
}
