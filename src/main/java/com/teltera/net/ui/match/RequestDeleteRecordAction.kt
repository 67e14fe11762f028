/*
 * Requests a record's deletion by storing it in the shared state holder. No removal happens here.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState
import com.teltera.net.data.model.MyMatchRecord

internal class RequestDeleteRecordAction(
    private val record: MyMatchRecord,
    private val recordToDelete: MutableState<MyMatchRecord?>,
) : () -> Unit {
    override fun invoke() {
        recordToDelete.value = record
    }
}
