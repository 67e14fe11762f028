package com.teltera.net.data.pref

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores the agreement flag under a global key, so ClearCurrentUserEdit keeps it and ClearAllEdit
 * removes it.
 */
internal class SetAgreementAcceptedEdit(
    private val accepted: Boolean
) {
    suspend operator fun invoke(p: MutablePreferences) {
        p[DataStoreManager.GlobalDataKeys.AGREEMENT_ACCEPTED] = accepted
    }
}
