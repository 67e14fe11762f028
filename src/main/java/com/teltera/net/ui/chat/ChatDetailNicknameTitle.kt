/*
 * Renders the chat title from partner info, reading the State during composition so the title
 * follows its changes.
 */
package com.teltera.net.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.teltera.net.R
import com.teltera.net.data.model.ChatUser

internal class ChatDetailNicknameTitle(
    private val partnerInfo: State<ChatUser?>,
) {
    @Composable operator fun invoke() {
        // Shows the chat_detail string whenever the nickname lookup yields null, including while
        // partnerInfo holds null.
        Text(partnerInfo.value?.nickname ?: stringResource(R.string.chat_detail))
    }
}
