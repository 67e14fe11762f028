/*
 * A single-argument callable that writes each received string into the shared message text state.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

class MessageTextUpdater(private val messageText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        messageText.value = it
    }
}
