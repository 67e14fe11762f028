/*
 * Emits the saved token string for each incoming user id; collection suspends on each store read
 * before the next id is handled.
 */
package com.teltera.net.data.pref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class UserTokenFlow(
    private val source: Flow<Long?>,
    private val manager: DataStoreManager
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { id ->
            val v = id?.let { manager.store.data.first()[manager.userKey(it, "token")] }
            collector.emit(v)
        }
    }
}
