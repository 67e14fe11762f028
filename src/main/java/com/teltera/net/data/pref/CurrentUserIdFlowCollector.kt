/*
 * For each preferences snapshot, it sends the current-user id downstream, or null when the key is
 * absent. Repeated equal values are not filtered out.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class CurrentUserIdFlowCollector(private val downstream: FlowCollector<Long?>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[DataStoreManager.GlobalKeys.CURRENT_USER_ID])
    }
}
