/*
 * Appends a picked emoji string to the end of the shared reply text state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class AppendEmoji(
        private val replyText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        replyText.value += emoji
    }
}
