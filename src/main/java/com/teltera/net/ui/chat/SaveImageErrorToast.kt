/*
 * Suspend block that never uses its scope argument: it shows a short failure toast with the
 * exception's message, then clears the saving flag. Toast display needs a Looper thread, so this
 * block is meant to run on the main dispatcher.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class SaveImageErrorToast(
    private val context: Context,
    private val e: Exception,
    private val isSavingImage: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
        isSavingImage.value = false
    }
}
