/*
 * Builds a callback that sets recordToDelete to null without deleting anything.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

import com.teltera.net.data.model.MyMatchRecord

fun DismissRecordDelete(
    recordToDelete: MutableState<MyMatchRecord?>
): () -> Unit = { recordToDelete.value = null }
