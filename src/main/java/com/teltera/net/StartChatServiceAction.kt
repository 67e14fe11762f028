/*
 * Starts the chat foreground service from a suspending invoke by calling
 * ChatForegroundService.startService with the context given at construction.
 */
package com.teltera.net

import android.content.Context

import com.teltera.net.service.ChatForegroundService

import kotlinx.coroutines.CoroutineScope

/**
 * 启动聊天前台服务
 */
class StartChatServiceAction(
    private val context: Context
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        ChatForegroundService.startService(context)
    }
}
