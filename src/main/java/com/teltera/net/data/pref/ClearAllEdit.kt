/*
 * Removes every stored preference, per-user and global keys alike, in a single edit.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearAllEdit {
    suspend operator fun invoke(p: MutablePreferences) {
        p.clear()
    }
}
