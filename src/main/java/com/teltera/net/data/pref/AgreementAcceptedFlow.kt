/*
 * Turns a stream of stored preferences into the agreement-accepted flag.
 */
package com.teltera.net.data.pref

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 协议是否已同意
 */
class AgreementAcceptedFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream preferences snapshot becomes exactly one boolean emission downstream.
        upstream.collect(AgreementAcceptedFlowCollector(collector))
    }
}
