/*
 * Chooses which of two state holders a tapped match record is written to, based on its status
 * string.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.MyMatchRecord

internal class RecordClickAction(
    private val record: MyMatchRecord,
    private val viewedResultRecord: MutableState<MyMatchRecord?>,
    private val viewedRecordDetail: MutableState<MyMatchRecord?>,
) : () -> Unit {
    override fun invoke() {
        // Only an answered record with a non-null result sets the result holder. Every other case,
        // including an unknown status, sets the detail holder.
        when (record.status) {
            "pending" -> viewedRecordDetail.value = record
            "answered" -> if (record.result != null) viewedResultRecord.value = record else viewedRecordDetail.value = record
            "expired" -> viewedRecordDetail.value = record
            "cancelled" -> viewedRecordDetail.value = record
            else -> viewedRecordDetail.value = record
        }
    }
}
