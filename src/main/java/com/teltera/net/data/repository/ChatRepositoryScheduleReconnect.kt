/*
 * Carries out the delayed half of a reconnect. It waits the backoff delay, clears isReconnecting,
 * and then reconnects unless a forced logout, a manual close or a live socket makes that
 * unnecessary.
 */
package com.teltera.net.data.repository

import android.util.Log
import kotlinx.coroutines.delay

/**
 * 重连等待结束：若已收到强制下线或手动关闭则不再重连；若等待期间已有活跃连接，取消本次重连。
 */
internal suspend fun ChatRepository.scheduleReconnect(actualDelay: Long) {
        delay(actualDelay)
        isReconnecting = false
        if (forceLogoutReceived || manualClose) return
        if (_connectionState.value && webSocket != null) {
            Log.d("ChatRepository", "重连等待期间已有活跃连接，取消本次重连")
            return
        }
    connectWebSocket()
}
