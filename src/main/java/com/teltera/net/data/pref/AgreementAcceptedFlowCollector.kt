/*
 * Forwards one boolean per preferences snapshot, read from a single key.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class AgreementAcceptedFlowCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key emits false rather than null.
        return collector.emit(
            value[DataStoreManager.GlobalDataKeys.AGREEMENT_ACCEPTED] ?: false
        )
    }
}
