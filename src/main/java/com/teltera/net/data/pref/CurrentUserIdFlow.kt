/*
 * Turns a stream of preferences snapshots into a stream of current-user ids; each collect wraps
 * the caller's collector in CurrentUserIdFlowCollector.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CurrentUserIdFlow(private val preferencesFlow: Flow<Preferences>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        preferencesFlow.collect(CurrentUserIdFlowCollector(collector))
    }
}
