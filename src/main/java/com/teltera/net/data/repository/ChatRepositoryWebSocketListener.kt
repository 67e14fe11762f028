/*
 * Handles OkHttp WebSocket callbacks for ChatRepository, reading and writing its connection flag,
 * reconnect counters, heartbeat and message flows. Every callback except onMessage first compares
 * the socket with chatRepository.webSocket and ignores, or on open closes, any socket that is no
 * longer current. Incoming text is parsed as JSON and dispatched on its "type": pings are
 * answered, expiry and forced logout set forceLogoutReceived and close the socket, and chat
 * messages are normalised into ChatMessage and fanned out to storage, listeners and _messageFlow.
 * Close and failure paths route authentication errors to handleAuthFailure and otherwise schedule
 * a reconnect unless manualClose or forceLogoutReceived is set.
 */
package com.teltera.net.data.repository

import android.util.Log

import com.teltera.net.data.model.ChatMessage

import kotlinx.coroutines.launch

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONObject

/**
 * ChatRepository 的 WebSocket 回调，直接读写 ChatRepository 的连接状态、心跳与消息流。
 */
internal class ChatRepositoryWebSocketListener(
    private val chatRepository: ChatRepository
) : WebSocketListener() {
    override fun onOpen(ws: WebSocket, response: Response) {
        // 只有当前会话持有的是最新 webSocket 实例时才接受连接成功状态；如果
        // connect 在握手过程中被再次调用，旧连接会在稍后某个时刻完成 onOpen，
        // 但它已经被最新实例替代。此时直接关闭旧连接，而不是把全局状态改成
        // 已连接——避免出现「新连接明明断开了，但是 UI 还显示在线」的假象。
        if (ws !== chatRepository.webSocket) {
            Log.w("ChatRepository", "握手完成但连接已被替换，关闭多余连接")
            try {
                // Code 1000 is the normal-closure status; any exception from closing the extra
                // socket is swallowed so this stale callback cannot disturb the current
                // connection.
                ws.close(1000, "Superseded")
            } catch (_: Exception) {
            }
            return
        }

        Log.d("ChatRepository", "WebSocket连接成功")
        // Clearing forceLogoutReceived here lets onClosed and onFailure call scheduleReconnect
        // again once this connection later drops.
        chatRepository._connectionState.value = true
        chatRepository.reconnectAttempts = 0
        chatRepository.totalReconnectTime = 0 // 连接成功，重置总重连时间
        chatRepository.isReconnecting = false // 重置重连标志
        chatRepository.forceLogoutReceived = false // 重置强制退出标志
        // 启动心跳
        chatRepository.startHeartbeat(ws)
    }

    override fun onMessage(ws: WebSocket, text: String) {
        try {
            // Text that is not JSON, or lacks a "type" key, throws here and ends in the catch
            // block, which emits an error message to _messageFlow.
            val json = JSONObject(text)
            val type = json.getString("type")

            // 处理心跳 ping
            if (type == "ping" || type == "heartbeat") {
                // Server heartbeats are answered on the same socket and never reach the message
                // flows or listeners.
                val pong = """{"type":"pong"}"""
                ws.send(pong)
                return
            }

            // 处理会话过期
            if (type == "session_expired") {
                val data = json.optJSONObject("data")
                // The fallback text is used only when "data" is missing; if data exists without
                // "message", optString yields an empty string instead.
                val message = data?.optString("message") ?: "会话已过期，请重新登录"

                Log.w("ChatRepository", "收到会话过期通知: $message")
                // The flag is set before closing so that onClosed, seeing it, returns without
                // scheduling a reconnect.
                chatRepository.forceLogoutReceived = true
                chatRepository.stopHeartbeat()
                chatRepository.webSocket?.close(1000, "Session expired")

                // Runs as a new coroutine in the repository scope, so this callback returns
                // without waiting for the notification.
                chatRepository.scope.launch {
                    chatRepository.notifySessionExpired(message)
                }
                return
            }

            // 处理强制退出登录
            if (type == "force_logout") {
                val data = json.optJSONObject("data")
                // code is null when "data" is absent and 0 when data lacks "code"; the default
                // message likewise applies only when data itself is absent.
                val code = data?.optInt("code", 0)
                val message = data?.optString("message") ?: "该账户在其他设备登录"

                Log.w("ChatRepository", "收到强制退出登录通知: code=$code, message=$message")
                chatRepository.forceLogoutReceived = true
                // 主动关闭连接，由于已经设置了forceLogoutReceived，onClosed不会触发重连
                chatRepository.webSocket?.close(1000, "Force logout")

                // 通知监听器
                chatRepository.scope.launch {
                    chatRepository.notifyForceLogout(code, message)
                }
                return
            }

            // 尝试将整个消息解析为 ChatMessage
            if (type == "message") {
                // getJSONObject throws if "data" is missing, which sends the frame to the catch
                // block rather than producing a message.
                val data = json.getJSONObject("data")

                // 处理发送者ID - 兼容多种字段名
                val fromUserId = when {
                    data.has("sender_id") -> data.getLong("sender_id")
                    data.has("from_user_id") -> data.getLong("from_user_id") // snake_case
                    data.has("fromUserId") -> data.getLong("fromUserId") // camelCase
                    data.has("fromUserID") -> data.getLong("fromUserID")
                    else -> {
                        Log.w("ChatRepository", "未找到发送者ID字段，所有keys: ${data.keys()}")
                        0L
                    }
                }
                Log.d("ChatRepository", "最终解析的fromUserId: $fromUserId")

                // 处理接收者ID - 兼容多种字段名
                val toUserId = when {
                    // Same first-match order as the sender, but a missing receiver falls back to
                    // 0L without any log.
                    data.has("receiver_id") -> data.getLong("receiver_id")
                    data.has("to_user_id") -> data.getLong("to_user_id") // snake_case
                    data.has("toUserId") -> data.getLong("toUserId") // camelCase
                    else -> 0L
                }

                // 处理消息类型（后端可能返回 message_type: "TEXT"/"AUDIO"/"IMAGE" 字符串或数字）
                val messageType = when {
                    // 优先检查 message_type 字段
                    data.has("message_type") -> {
                        // Names map "TEXT"→1, "IMAGE"→2, "AUDIO"/"VOICE"→3; a numeric code
                        // (1/2/3) is kept; anything else falls back to text ("VIDEO"→1).
                        val typeValue = data.getString("message_type")
                        when (typeValue.uppercase()) {
                            "TEXT" -> 1
                            "IMAGE" -> 2
                            "AUDIO", "VOICE" -> 3
                            else -> typeValue.toIntOrNull() ?: 1
                        }
                    }
                    // 其次检查 messageType 字段（驼峰命名）
                    data.has("messageType") -> {
                        // Same mapping as message_type; for example "voice" uppercases to VOICE
                        // and gives 3, and "5" gives 5.
                        val typeValue = data.getString("messageType")
                        when (typeValue.uppercase()) {
                            "TEXT" -> 1
                            "IMAGE" -> 2
                            "AUDIO", "VOICE" -> 3
                            else -> typeValue.toIntOrNull() ?: 1
                        }
                    }
                    // 没有 type 字段时按数字读取，默认文本
                    !data.has("type") -> data.optInt("message_type", data.optInt("messageType", 1))
                    // 使用 type 字段的字符串值
                    else -> {
                        // Reached only when data has "type"; unlike the two branches above, any
                        // unknown string, numeric text included, gives 1, so "2" yields 1. When
                        // none of the three keys exist, the branch before this always yields 1
                        // because both optInt lookups miss.
                        val typeValue = data.getString("type")
                        when (typeValue.uppercase()) {
                            "TEXT" -> 1
                            "IMAGE" -> 2
                            "AUDIO", "VOICE" -> 3
                            else -> 1
                        }
                    }
                }

                // 仅提取必要字段
                val uid = if (data.has("id")) data.get("id").toString() else ""
                // optString gives "" for a missing content key; the id above is stringified
                // whether the JSON holds a number or text, and is "" when absent.
                val uContent = data.optString("content", "")
                // The has() checks leave absent media fields null, while a missing audio_duration
                // becomes 0.
                val uImageBase64 = if (data.has("image_base64")) data.optString("image_base64") else null
                val uAudioUrl = if (data.has("audio_url")) data.optString("audio_url") else null
                val uAudioDuration = if (data.has("audio_duration")) data.optInt("audio_duration") else 0
                // A string status maps SENDING 0, SENT 1, DELIVERED 2, READ 3 and any other text
                // 1; a number is used as is, so 3 stays 3; a missing key or another JSON type
                // gives 1.
                val uStatus = when {
                    data.has("status") -> {
                        val statusValue = data.get("status")
                        when (statusValue) {
                            is String -> when (data.getString("status").uppercase()) {
                                "SENDING" -> 0
                                "SENT" -> 1
                                "DELIVERED" -> 2
                                "READ" -> 3
                                else -> 1
                            }

                            is Number -> data.getInt("status")
                            else -> 1
                        }
                    }

                    else -> 1
                }

                // 尝试多种字段名获取时间戳，字符串按 ISO 8601 或普通日期时间格式解析
                val uCreateTime = when {
                    // created_at takes priority over create_time. A number is used unchanged; a
                    // string tries the T-separated pattern, then the space-separated one, and
                    // falls back to the receive time if both fail. parse ignores trailing text
                    // such as fractional seconds or a zone suffix, and reads the time in the
                    // device's default time zone.
                    data.has("created_at") -> {
                        val createTimeValue = data.get("created_at")
                        when (createTimeValue) {
                            is Number -> createTimeValue.toLong()
                            is String -> {
                                try {
                                    // 尝试解析 ISO 8601 格式
                                    java.text.SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        java.util.Locale.US
                                    ).parse(createTimeValue)?.time ?: System.currentTimeMillis()
                                } catch (e: Exception) {
                                    // 兼容其他格式
                                    try {
                                        java.text.SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss",
                                            java.util.Locale.US
                                        ).parse(createTimeValue)?.time ?: System.currentTimeMillis()
                                    } catch (e2: Exception) {
                                        System.currentTimeMillis()
                                    }
                                }
                            }
                            else -> System.currentTimeMillis()
                        }
                    }

                    // Parsed exactly like created_at, and consulted only when created_at is
                    // absent.
                    data.has("create_time") -> {
                        val createTimeValue = data.get("create_time")
                        when (createTimeValue) {
                            is Number -> createTimeValue.toLong()
                            is String -> {
                                try {
                                    // 尝试解析 ISO 8601 格式
                                    java.text.SimpleDateFormat(
                                        "yyyy-MM-dd'T'HH:mm:ss",
                                        java.util.Locale.US
                                    ).parse(createTimeValue)?.time ?: System.currentTimeMillis()
                                } catch (e: Exception) {
                                    try {
                                        java.text.SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss",
                                            java.util.Locale.US
                                        ).parse(createTimeValue)?.time ?: System.currentTimeMillis()
                                    } catch (e2: Exception) {
                                        System.currentTimeMillis()
                                    }
                                }
                            }
                            else -> System.currentTimeMillis()
                        }
                    }
                    else -> System.currentTimeMillis()
                }

                // The message is then delivered in order: saved through handleIncomingMessage in a
                // launched coroutine, passed synchronously to listeners, then emitted to
                // _messageFlow, so the save may still be running when listeners see it.
                val message = ChatMessage(
                    id = uid,
                    fromUserId = fromUserId,
                    toUserId = toUserId,
                    content = uContent,
                    messageType = messageType,
                    imageBase64 = uImageBase64,
                    audioUrl = uAudioUrl,
                    audioDuration = uAudioDuration,
                    status = uStatus,
                    createdAt = uCreateTime
                )

                // 保存到本地数据库
                chatRepository.scope.launch {
                    chatRepository.handleIncomingMessage(message)
                }

                // 通知所有监听器（用于全局消息监听）
                synchronized(chatRepository.onNewMessageListeners) {
                    // Listeners run on the OkHttp callback thread while the list's lock is held;
                    // each exception is swallowed so one failing listener does not stop the others
                    // or the flow emission.
                    chatRepository.onNewMessageListeners.forEach { listener ->
                        try {
                            listener.invoke(message)
                        } catch (e: Exception) {
                            // 监听器异常不影响整体流程
                        }
                    }
                }

                // 通知UI层 - 使用SharedFlow
                chatRepository._messageFlow.tryEmit(message)
                // tryEmit does not suspend and returns false when the SharedFlow cannot accept the
                // message; this log line runs either way.
                Log.d(
                    "ChatRepository",
                    "消息已发送至Flow - id: ${message.id}, from: ${message.fromUserId}"
                )
            } else if (type == "message_recall") {
                val data = json.optJSONObject("data")
                // messageId becomes null when data or the key is missing or the value is blank,
                // since optString returns an empty string for a missing key.
                val messageId = data?.optString("messageId")?.takeIf { !it.isNullOrBlank() }
                if (messageId != null) {
                    Log.d("ChatRepository", "收到消息撤回推送: messageId=$messageId")
                    chatRepository._messageRecallFlow.tryEmit(messageId)
                } else {
                    Log.w("ChatRepository", "收到 message_recall 推送但 messageId 缺失: $text")
                }
            } else if (type == "read_receipt") {
                // 处理已读回执
                val data = json.getJSONObject("data")
                // Unlike recall, a missing data object, messageId or status throws here and ends
                // in the catch block's error message.
                val messageId = data.getString("messageId")
                val statusValue = data.getInt("status")

                // 通知本地数据库更新消息状态
                chatRepository.scope.launch {
                    // The status value is passed through unchanged; the database update runs in a
                    // launched coroutine.
                    chatRepository.handleReadReceipt(messageId, statusValue)
                }
            }
        } catch (e: Exception) {
            Log.e("ChatRepository", "解析消息失败: ${e.message}")
            // Any parse failure is shown to the UI as a message with id "" and sender and receiver
            // -1, whose content is the errorHandler's user-facing text.
            val error = chatRepository.errorHandler.handleException(e)
            chatRepository._messageFlow.tryEmit(
                ChatMessage(
                    id = "",
                    fromUserId = -1,
                    toUserId = -1,
                    content = chatRepository.errorHandler.getUserMessage(error),
                    messageType = 1,
                    imageBase64 = null,
                    audioUrl = null,
                    audioDuration = null,
                    status = 0,
                    createdAt = System.currentTimeMillis()
                )
            )
        }
    }

    override fun onClosing(ws: WebSocket, code: Int, reason: String) {
        // 已被新连接替换的旧实例不动声色，避免误改全局状态。
        if (ws !== chatRepository.webSocket) return
        // Only marks the current connection down and stops the heartbeat; reconnect decisions are
        // left to onClosed and onFailure.
        chatRepository._connectionState.value = false
        chatRepository.stopHeartbeat()
    }

    override fun onClosed(ws: WebSocket, code: Int, reason: String) {
        // 旧连接被逐步关闭是 webSocket 替换的正常结果，重连调度只应响应最新连接。
        if (ws !== chatRepository.webSocket) {
            Log.d("ChatRepository", "旧连接已关闭（已被新连接替换），无需处理")
            return
        }
        chatRepository._connectionState.value = false
        chatRepository.stopHeartbeat()

        // 关闭码 4001、4005 视为认证失败
        if (code == 4001 || code == 4005) {
            // These codes always go to handleAuthFailure, even after a manual close or forced
            // logout, because that check comes after this one.
            chatRepository.handleAuthFailure()
            return
        }

        // 手动关闭或已收到强制退出时不再自动重连
        if (chatRepository.manualClose || chatRepository.forceLogoutReceived) {
            return
        }

        // 其他关闭情况，延迟重连
        chatRepository.scheduleReconnect()
    }

    override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
        // 已被新连接替换的旧实例失败回调不应重置全局状态，也不应触发重连。
        if (ws !== chatRepository.webSocket) {
            Log.d("ChatRepository", "旧连接失败（已被新连接替换），无需处理")
            return
        }
        Log.d("ChatRepository", "WebSocket连接失败: ${t.message}")
        chatRepository._connectionState.value = false
        chatRepository.stopHeartbeat()

        // 检查是否是HTTP认证失败
        // 401、403 均按认证失败处理
        val code = response?.code
        if (code == 401 || code == 403) {
            chatRepository.handleAuthFailure()
            return
        }

        // 不是认证错误，延迟重连
        if (!chatRepository.manualClose && !chatRepository.forceLogoutReceived) {
            // Same gating as onClosed: no reconnect after a manual close or a forced logout.
            chatRepository.scheduleReconnect()
        }
    }
}
