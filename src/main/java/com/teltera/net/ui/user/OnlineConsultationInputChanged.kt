/*
 * Text-change callback that writes each new value into the shared input state, replacing the old
 * text whole.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class OnlineConsultationInputChanged(
    private val inputText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputText.value = text
    }
}
