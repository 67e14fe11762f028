/*
 * Writes the given nickname under this user's nickname key, replacing any earlier value;
 * ClearCurrentUserEdit removes that key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class SaveNicknameEdit(
    private val manager: DataStoreManager,
    private val userId: Long,
    private val nickname: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[manager.userKey(userId, "nickname")] = nickname
    }
}
