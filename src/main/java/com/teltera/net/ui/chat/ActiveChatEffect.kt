package com.teltera.net.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

// Shared effect instance; clears the active chat when disposed
internal val ActiveChatEffect: (DisposableEffectScope) -> DisposableEffectResult = { ActiveChatDisposable() }
