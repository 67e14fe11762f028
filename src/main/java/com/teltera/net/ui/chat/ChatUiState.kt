/*
 * Three states shared by the chat screens: idle, loading, or an error carrying a message.
 */
package com.teltera.net.ui.chat

/**
 * 聊天界面的加载状态：联系人、消息、通知的加载与发送共用一个状态。
 */
sealed class ChatUiState {
    object Idle : ChatUiState()
    object Loading : ChatUiState()
    data class Error(val message: String) : ChatUiState()
}
