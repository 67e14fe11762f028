/*
 * Accepts a new reply text value only when it is at most 500 characters long.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class UpdateReplyText(
        private val replyText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Replies are capped at 500 characters
        if (it.length <= 500) {
            replyText.value = it
        }
    }
}
