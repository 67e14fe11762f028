/*
 * Clears the service's active chat by passing null when the Compose effect that returned this
 * result is disposed.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.DisposableEffectResult

import com.teltera.net.service.ChatForegroundService

internal class ActiveChatDisposable : DisposableEffectResult {
    override fun dispose() { ChatForegroundService.setActiveChat(null) }
}
