package com.teltera.net.util

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 推送点击跳转路由（进程内单例）。
 *
 * 职责：从推送 extras 解析目标会话 id 或系统消息类型，把结果写入进程内可观察状态，
 * 由 Compose 层响应（改 tab / 弹出聊天页）。
 *
 * extras 键：
 *   - `chatPartnerId`：主键
 *   - `open_chat`：兼容键
 */
object PushClickRouter {

    /** 待消费的目标会话 partnerId。 */
    val pendingChatUserId: MutableState<Long?> = mutableStateOf(null)

    /** 待切换到系统消息页。 */
    val pendingSystemMessage: MutableState<Boolean> = mutableStateOf(false)

    /**
     * 从推送 extras 解析会话 partnerId；缺失、无法解析或为负数时返回 null（让调用方走兜底路由）。
     */
    fun parseChatPartnerId(extras: Map<String, String>?): Long? {
        // Null or empty extras give null.
        if (extras.isNullOrEmpty()) return null
        // chatPartnerId 是主字段；open_chat 是兼容字段
        val raw = extras["chatPartnerId"] ?: extras["open_chat"] ?: return null
        // " 42 " gives 42, while "abc" gives null.
        val parsed = raw.toString().trim().toLongOrNull() ?: return null
        // Zero is accepted, and -1 gives null.
        return if (parsed >= 0) parsed else null
    }

    /**
     * 解析是否为「系统消息」推送（extras 中 type 为 "system"）。
     */
    fun isSystemMessage(extras: Map<String, String>?): Boolean {
        // The match is exact and case-sensitive.
        return extras?.get("type") == "system"
    }

    fun deliverChatClick(partnerId: Long) {
        // Compose does not notify observers when the same id is written again while it is still
        // pending.
        pendingChatUserId.value = partnerId
    }

    fun deliverSystemMessage() {
        // Writing true again while it is already true triggers nothing.
        pendingSystemMessage.value = true
    }
}
