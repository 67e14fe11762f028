/*
 * Builds a callback that deletes the record by id through viewModel, then sets recordToDelete to
 * null.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.MyMatchRecord

fun DeleteRecordAction(
    viewModel: MyMatchViewModel,
    record: MyMatchRecord,
    recordToDelete: MutableState<MyMatchRecord?>
): () -> Unit = {
        viewModel.deleteRecord(record.id)
        recordToDelete.value = null
    }
