/*
 * Send callback that ignores blank input, otherwise sends the trimmed text through the feedback
 * view model and clears the field.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class SendOnlineConsultationMessage(
    private val viewModel: FeedbackViewModel,
    private val inputText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (inputText.value.isNotBlank()) {
            viewModel.sendChatMessage(inputText.value.trim())
            inputText.value = ""
        }
    }
}
