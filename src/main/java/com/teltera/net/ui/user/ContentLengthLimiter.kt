/*
 * Stores edited feedback text only while its length stays within the limit.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ContentLengthLimiter(private val maxTextLength: Int, private val feedbackText: MutableState<String>) : 
    Function1<String, Unit> {
    override fun invoke(it: String) {
        // Longer input is dropped whole rather than cut: with a limit of 3, "abc" is kept but
        // "abcd" leaves the old text.
        if (it.length <= maxTextLength) {
            feedbackText.value = it
        }
    }
}
