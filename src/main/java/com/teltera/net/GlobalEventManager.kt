package com.teltera.net

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object GlobalEventManager {
    // 定义一个共享流，replay 确保即使收集延迟也能收到最近一条事件
    private val _forceLogoutEvent = MutableSharedFlow<String>(replay = 1)
    /**
     * Read-only view, so emitForceLogout is the only way to publish.
     */
    val forceLogoutEvent: SharedFlow<String> = _forceLogoutEvent.asSharedFlow()

    /**
     * The replayed message stays until clearForceLogout, so a collector that starts late still receives it.
     */
    suspend fun emitForceLogout(message: String) {
        _forceLogoutEvent.emit(message)
    }

    /** 用户确认下线后清除，之后新的收集者不再收到这条旧消息 */
    fun clearForceLogout() = _forceLogoutEvent.resetReplayCache()

    // 服务器删除消息事件（消息 ID）
    private val _messageDeletedEvent = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val messageDeletedEvent: SharedFlow<String> = _messageDeletedEvent.asSharedFlow()

    suspend fun emitMessageDeleted(messageId: String) {
        _messageDeletedEvent.emit(messageId)
    }
}
