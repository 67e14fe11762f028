/*
 * Callback that stores new question text only at 200 characters or fewer; longer input is
 * discarded, not truncated.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class QuestionTextChange(private val questionText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 200) {
            questionText.value = it
        }
    }
}
