/*
 * Converts the source's stream of user ids into a stream of stored phone strings, one emission per
 * id.
 */
package com.teltera.net.data.pref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

class UserPhoneFlow(
    private val source: Flow<Long?>,
    private val manager: DataStoreManager
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect { id ->
            val v = id?.let { manager.store.data.first()[manager.userKey(it, "phone")] }
            collector.emit(v)
        }
    }
}
