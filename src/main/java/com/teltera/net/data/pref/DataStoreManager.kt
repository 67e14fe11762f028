/*
 * Persists app settings in a single Preferences DataStore named "settings", mixing app-wide
 * entries with per-user string entries whose key names are prefixed by "u<userId>_". The stored
 * current user ID drives everything user-scoped: each save method reads it once, returns without
 * writing if it is absent, and writes under that user's prefix. The token, phone, nickname, avatar
 * and password flows re-read their key whenever the store emits. Saving the user ID or token, or
 * clearing data, also updates LoginStateHelper's logged-in flag, while dismissed popup IDs live in
 * one comma-joined string and agreement in a boolean key.
 */
package com.teltera.net.data.pref

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.teltera.net.util.LoginStateHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The preferencesDataStore delegate gives every DataStoreManager instance built from this context
 * the same store for the "settings" file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * DataStore 管理类
 * 提供全局数据（App 级别）和用户级数据（按用户 ID 隔离）的统一管理
 */
class DataStoreManager(private val context: Context) {

    // ======================
    // 全局数据（App 级别）
    // ======================

    internal object GlobalKeys {
        /**
         * When this key is absent there is no user scope, and every per-user save method returns
         * without writing anything.
         */
        val CURRENT_USER_ID = longPreferencesKey("current_user_id")
    }

    // These keys carry no user prefix, so clearCurrentUser leaves them in place and only clearAll
    // removes them.
    internal object GlobalDataKeys {
        // 存储已关闭的弹窗 ID 列表（用逗号分隔）
        val DISMISSED_POPUP_IDS = stringPreferencesKey("global_dismissed_popup_ids")
        // 协议同意状态
        val AGREEMENT_ACCEPTED = booleanPreferencesKey("agreement_accepted")
    }

    /**
     * 获取当前用户 ID 的 Flow
     */
    val userId: Flow<Long?> = context.dataStore.data
        .map { preferences -> preferences[GlobalKeys.CURRENT_USER_ID] }

    /**
     * 获取用户相关的 Key（用于隔离不同用户的数据）
     */
    private fun getUserKey(userId: Long, keyName: String): Preferences.Key<String> {
        // Example: userId 42 with "token" gives the key "u42_token". clearCurrentUser removes keys
        // by this same "u<id>_" prefix, so both must keep the same format.
        return stringPreferencesKey("u${userId}_$keyName")
    }
    // Lets other code in the pref package build the same user-scoped keys.
    internal fun userKey(userId: Long, keyName: String): Preferences.Key<String> = getUserKey(userId, keyName)

    // DataStore 本体（供 pref 包内的 Edit/Flow 片段使用）
    internal val store: DataStore<Preferences> get() = context.dataStore

    /**
     * 保存当前用户 ID
     */
    suspend fun saveUserId(userId: Long) {
        Log.d(TAG, "保存当前用户 ID: $userId")
        context.dataStore.edit { preferences ->
            preferences[GlobalKeys.CURRENT_USER_ID] = userId
        }
        // A user ID of 0 is treated as logged out. Any other ID leaves the login flag unchanged
        // until a token is saved.
        if (userId == 0L) {
            LoginStateHelper.setLoggedIn(context, false)
        }
    }

    // ======================
    // 用户级数据（按 userId 隔离）
    // ======================

    // -------- Token --------
    suspend fun saveToken(token: String) {
        // Reads one snapshot of the current ID. Without a saved ID the token is dropped and the
        // login flag is not touched, so saveUserId has to run first.
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, "token")] = token
        }
        // An empty token marks the user logged out, and any non-empty token marks them logged in.
        if (token.isNotEmpty()) {
            LoginStateHelper.setLoggedIn(context, true)
        } else {
            LoginStateHelper.setLoggedIn(context, false)
        }
        Log.d(TAG, "保存 Token (用户 $userId): ***")
    }
    // userId maps over the whole data flow, so this re-emits on any preference change. Each
    // emission does its own first() read of the user key, and it emits null while no user ID is
    // stored.
    val token: Flow<String?> = userId.map { id -> id?.let { getUserData(it, "token") } }

    // -------- Phone --------
    suspend fun savePhone(phone: String) {
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, "phone")] = phone
        }
        Log.d(TAG, "保存 Phone (用户 $userId): $phone")
    }
    val phone: Flow<String?> = userId.map { id -> id?.let { getUserData(it, "phone") } }

    // -------- Nickname --------
    suspend fun saveNickname(nickname: String) {
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, "nickname")] = nickname
        }
        Log.d(TAG, "保存 Nickname (用户 $userId): $nickname")
    }
    val nickname: Flow<String?> = userId.map { id -> id?.let { getUserData(it, "nickname") } }

    // -------- Avatar --------
    suspend fun saveAvatar(avatar: String) {
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, "avatar")] = avatar
        }
        Log.d(TAG, "保存 Avatar (用户 $userId): $avatar")
    }
    val avatar: Flow<String?> = userId.map { id -> id?.let { getUserData(it, "avatar") } }

    // -------- Password (用于静默重登) --------
    suspend fun savePassword(password: String) {
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, "password")] = password
        }
        Log.d(TAG, "保存 Password (用户 $userId): ${if (password.isEmpty()) "空(无法静默重登)" else "***"}")
    }
    val password: Flow<String?> = userId.map { id -> id?.let { getUserData(it, "password") } }

    // ======================
    // 清除数据
    // ======================

    /**
     * 清除当前用户的所有数据
     */
    suspend fun clearCurrentUser() {
        val userId = context.dataStore.data.first()[GlobalKeys.CURRENT_USER_ID] ?: return
        Log.d(TAG, "清除用户 $userId 的数据")
        context.dataStore.edit { preferences ->
            val prefix = "u${userId}_"
            // Matching keys are collected into a list before removal, so the map is not changed
            // while its key set is being walked. For user 42, "u42_token" matches but "u420_token"
            // and global keys do not.
            val keysToRemove = preferences.asMap().keys.filter { it.name.startsWith(prefix) }
            keysToRemove.forEach { preferences.remove(it) }
        }
        // The flag is set to false even when the user had no stored entries.
        LoginStateHelper.setLoggedIn(context, false)
    }

    /**
     * 清除所有数据
     */
    suspend fun clearAll() {
        Log.d(TAG, "清除所有数据")
        // This also removes the current user ID, so per-user saves are ignored until saveUserId
        // runs again.
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
        LoginStateHelper.setLoggedIn(context, false)
    }

    // ======================
    // 全局弹窗状态管理
    // ======================

    /**
     * 获取全局数据（当前只读取已关闭弹窗 ID）
     */
    private suspend fun getGlobalData(key: String): String? {
        // Any exception while reading yields null, which getDismissedPopupIds turns into an empty
        // set.
        return try {
            context.dataStore.data.first()[GlobalDataKeys.DISMISSED_POPUP_IDS]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 设置全局数据（当前只写入已关闭弹窗 ID）
     */
    private suspend fun setGlobalData(key: String, value: String) {
        context.dataStore.edit { preferences ->
            preferences[GlobalDataKeys.DISMISSED_POPUP_IDS] = value
        }
    }

    /**
     * 获取已关闭的弹窗 ID 集合
     */
    suspend fun getDismissedPopupIds(): Set<Int> {
        val ids = getGlobalData("dismissed_popup_ids")
        return if (ids.isNullOrBlank()) {
            emptySet()
        } else {
            // Blank or non-numeric pieces are dropped. For example, "3, x,,7" yields {3, 7}.
            ids.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()
        }
    }

    /**
     * 添加已关闭的弹窗 ID
     */
    suspend fun addDismissedPopupId(popupId: Int) {
        // The read and the write are two separate DataStore operations. Adding an ID that is
        // already present writes the same set back, so "3,7" plus 7 stays "3,7", while plus 5
        // becomes "3,7,5".
        val currentIds = getDismissedPopupIds().toMutableSet()
        currentIds.add(popupId)
        val newIdsString = currentIds.joinToString(",")
        setGlobalData("dismissed_popup_ids", newIdsString)
    }

    /**
     * 清除所有已关闭的弹窗 ID
     */
    suspend fun clearDismissedPopups() {
        // An empty string parses back to an empty set through the isNullOrBlank check.
        setGlobalData("dismissed_popup_ids", "")
    }

    // ======================
    // 用户协议状态管理
    // ======================

    val isAgreementAccepted: Flow<Boolean> = context.dataStore.data
        .map { preferences -> preferences[GlobalDataKeys.AGREEMENT_ACCEPTED] ?: false }

    /**
     * 设置协议同意状态
     */
    suspend fun setAgreementAccepted(accepted: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[GlobalDataKeys.AGREEMENT_ACCEPTED] = accepted
        }
        Log.d(TAG, "协议同意状态: $accepted")
    }

    // ======================
    // 便捷方法：读写用户数据
    // ======================

    suspend fun getUserData(userId: Long, key: String): String? {
        // Reads one snapshot and returns null when this user's key was never written.
        return context.dataStore.data.first()[getUserKey(userId, key)]
    }

    // Unlike the save methods, this takes the user ID explicitly. It writes even when no current
    // user is stored and never changes the login flag.
    suspend fun setUserData(userId: Long, key: String, value: String) {
        context.dataStore.edit { preferences ->
            preferences[getUserKey(userId, key)] = value
        }
    }

    companion object {
        private const val TAG = "DataStoreManager"
    }
}
