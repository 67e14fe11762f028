/*
 * Function object that copies a chat message's text by passing it to copyMessageText with the
 * captured clipboard and context.
 */
package com.teltera.net.ui.chat

import android.content.Context

import androidx.compose.ui.platform.ClipboardManager

import com.teltera.net.data.model.ChatMessage

internal class CopyMessageHandler(
    private val clipboardManager: ClipboardManager,
    private val context: Context,
) : (ChatMessage) -> Unit {
    override fun invoke(msg: ChatMessage) {
        copyMessageText(clipboardManager, context, msg)
    }
}
