package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Replaces the whole dismissed-popup-ids entry with the given string; the edit does not merge it
 * with the earlier value.
 */
internal class SetGlobalDataEdit(
    private val value: String
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[DataStoreManager.GlobalDataKeys.DISMISSED_POPUP_IDS] = value
    }
}
