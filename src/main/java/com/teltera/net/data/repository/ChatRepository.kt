/*
 * Chat data layer that combines suspend HTTP wrappers around ChatService, a Room cache through
 * ChatMessageDao, voice and image file caches under the app cache directory, and one live
 * WebSocket. The HTTP methods each return a Result. Non-success codes and thrown exceptions are
 * mostly turned into user-facing text through ErrorHandler. The socket side shares mutable flags
 * (manualClose, forceLogoutReceived, isReconnecting, isRefreshingToken) and reconnect counters,
 * which connectWebSocket, scheduleReconnect, handleAuthFailure and the listener callbacks set and
 * reset among themselves. A close or failure ends in one of three ways: a backoff reconnect, a
 * silent re-login with cached credentials followed by a new connect, or a forced logout that
 * blanks the stored token and user id. Pushed messages reach callers through messageFlow,
 * messageRecallFlow and the registered listeners.
 */
package com.teltera.net.data.repository

import android.content.Context
import android.util.Log
import com.teltera.net.GlobalEventManager
import com.teltera.net.data.local.dao.ChatMessageDao
import com.teltera.net.data.local.entity.toEntity
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.data.model.ChatUser
import com.teltera.net.data.model.LoginRequest
import com.teltera.net.data.model.SendMessageRequest
import com.teltera.net.data.model.SendMessageResponse
import com.teltera.net.data.model.SystemNotification
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.AudioUploadResponse
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ChatService
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.RecallMessageRequest
import com.teltera.net.data.remote.RecallMessageResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

private const val TAG = "ChatRepository"

/**
 * Singleton scope means the socket, flags, counters, listener list and unread map are shared by
 * every caller. The context is the application context and is used here only to reach cacheDir.
 */
@Singleton
class ChatRepository @Inject constructor(
    private val chatService: ChatService,
    private val authService: AuthService,
    internal val dataStoreManager: DataStoreManager,
    internal val chatMessageDao: ChatMessageDao,
    private val okHttpClient: OkHttpClient,
    @ApplicationContext private val context: Context
) {

    /**
     * Null until connectWebSocket opens a socket, and nulled again by disconnectWebSocket and by
     * the stale-socket cleanup at the start of connectWebSocket.
     */
    internal var webSocket: WebSocket? = null
    /**
     * With replay = 1, a new collector first receives the most recent pushed message, even one it
     * has already handled. The extra capacity lets 64 more emits go through before a slow
     * collector makes emit suspend.
     */
    internal val _messageFlow = MutableSharedFlow<ChatMessage>(replay = 1, extraBufferCapacity = 64)
    val messageFlow: Flow<ChatMessage> = _messageFlow
    /**
     * Carries ids of recalled messages; it uses the same replay-one behaviour as _messageFlow with
     * a smaller extra buffer.
     */
    internal val _messageRecallFlow = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 32)
    val messageRecallFlow: Flow<String> = _messageRecallFlow
    /**
     * True while a socket is open. The heartbeat loop, the reuse check in connectWebSocket and the
     * delayed reconnect all read it.
     */
    internal val _connectionState = MutableStateFlow(false)
    val connectionState: StateFlow<Boolean> = _connectionState
    /**
     * Exposes exactly the same flow as connectionState; no debounce is applied.
     */
    val debouncedConnectionState: StateFlow<Boolean> = _connectionState // 使用原始流

    /** 标记是否因强制下线关闭 WebSocket，阻止自动重连 */
    internal var forceLogoutReceived = false
    /** 标记是否正在重连中，防止多次并发重连 */
    internal var isReconnecting = false
    /** 标记是否正在刷新 token，防止多次并发刷新 */
    private var isRefreshingToken = false
    /** 统一错误处理器 */
    internal val errorHandler = ErrorHandler()
    /** 重连次数和总重连时长限制 */
    internal var reconnectAttempts = 0
    /**
     * scheduleReconnect checks both limits. With a 1 s base delay, the 60 s time cap is reached
     * after six attempts (1+2+4+8+16+29 s), before the count cap of 10 is reached.
     */
    private val maxReconnectAttempts = 10
    private val baseReconnectDelay = 1000L
    private val maxTotalReconnectTime = 60000L
    internal var totalReconnectTime = 0L
    /** 心跳检测相关 */
    private val heartbeatInterval = 30000L
    /**
     * At most one heartbeat job is alive at a time, because startHeartbeat cancels the previous
     * one before launching.
     */
    private var heartbeatJob: kotlinx.coroutines.Job? = null
    /** 是否正在手动关闭 WebSocket（区分主动退出和异常断开） */
    internal var manualClose = false
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others in this scope,
     * such as reconnects, the heartbeat and re-login.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** 新消息监听器列表 */
    internal val onNewMessageListeners = mutableListOf<(ChatMessage) -> Unit>()

    /**
     * Duplicates are rejected by equals, which for lambdas is normally identity. The lock is the
     * list itself, the same monitor the push handler holds while invoking listeners.
     */
    fun addOnNewMessageListener(listener: (ChatMessage) -> Unit) {
        synchronized(onNewMessageListeners) {
            if (!onNewMessageListeners.contains(listener)) {
                onNewMessageListeners.add(listener)
            }
        }
    }

    /**
     * Removal matches by equals, so callers must pass the same function instance they registered.
     */
    fun removeOnNewMessageListener(listener: (ChatMessage) -> Unit) {
        synchronized(onNewMessageListeners) {
            onNewMessageListeners.remove(listener)
        }
    }

    /**
     * Despite the name, this adds to the list rather than replacing anything, and a null argument
     * removes nothing.
     */
    fun setOnNewMessageListener(listener: ((ChatMessage) -> Unit)?) {
        if (listener != null) {
            addOnNewMessageListener(listener)
        }
    }

    /** 每个会话的未读消息数，发信人ID -> 未读数 - 使用 ConcurrentHashMap 保证线程安全 */
    private val conversationUnreadCounts = java.util.concurrent.ConcurrentHashMap<Long, Int>()

    /** 增加某个会话的未读数，返回最新值 */
    fun incrementConversationUnread(fromUserId: Long): Int {
        // An absent key counts as 0, so the first push from a sender stores and returns 1, and the
        // second returns 2.
        val newCount = (conversationUnreadCounts[fromUserId] ?: 0) + 1
        conversationUnreadCounts[fromUserId] = newCount
        return newCount
    }

    /** 获取某个会话的未读数 */
    fun getConversationUnread(userId: Long): Int {
        // Senders with no entry, including ones cleared below, report 0.
        return conversationUnreadCounts[userId] ?: 0
    }

    /** 清除某个会话的未读数 */
    fun clearConversationUnread(userId: Long) {
        // Removing the key rather than storing 0 keeps the map limited to senders with unread
        // messages.
        conversationUnreadCounts.remove(userId)
    }

    // ==================== HTTP 接口 ====================

    suspend fun sendMessage(
        toUserId: Long,
        content: String,
        messageType: Int = 1,
        imageBase64: String? = null,
        audioUrl: String? = null,
        audioDuration: Int? = null
    ): Result<SendMessageResponse> {
        // Only code 200 with non-null data counts as success. Other codes go through
        // ErrorHandler.handleResponse. Thrown exceptions, such as network or parse errors, go
        // through handleException. Both end as a failure carrying getUserMessage text.
        return try {
            val request = SendMessageRequest(
                toUserId = toUserId,
                content = content,
                messageType = messageType,
                imageBase64 = imageBase64,
                audioUrl = audioUrl,
                audioDuration = audioDuration
            )
            // messageType defaults to 1. The image and audio fields are passed through as given,
            // with null for plain text.
            val response = chatService.sendMessage(request)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 上传语音文件
     */
    suspend fun uploadAudio(fileBytes: ByteArray, fileName: String): Result<AudioUploadResponse> {
        return try {
            val requestBody = fileBytes.toRequestBody("audio/*".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", fileName, requestBody)
            val response = chatService.uploadAudio(part)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 上传聊天图片（返回图片URL）
     */
    suspend fun uploadChatImage(imageBytes: ByteArray): Result<String> {
        Log.d("ChatRepository", "uploadChatImage: 开始上传图片，大小=${imageBytes.size} bytes")
        return try {
            val requestBody = imageBytes.toRequestBody("image/*".toMediaTypeOrNull())
            val fileName = "chat_image_${System.currentTimeMillis()}.jpg"
            Log.d("ChatRepository", "uploadChatImage: 创建 Part，文件名=$fileName")
            val part = MultipartBody.Part.createFormData("file", fileName, requestBody)
            Log.d("ChatRepository", "uploadChatImage: 调用 chatService.uploadChatImage")
            val response = chatService.uploadChatImage(part)
            Log.d("ChatRepository", "uploadChatImage: 收到响应 code=${response.code}, message=${response.message}")
            // Success also needs a non-empty urls list. Only the first URL is returned, and an
            // empty list falls into the failure branch.
            if (response.code == 200 && response.data != null && response.data.urls.isNotEmpty()) {
                val url = response.data.urls.first()
                Log.d("ChatRepository", "uploadChatImage: 成功，URL=$url")
                Result.success(url)
            } else {
                val errorMsg = "上传失败: code=${response.code}, message=${response.message}"
                Log.e("ChatRepository", "uploadChatImage: $errorMsg")
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            Log.e("ChatRepository", "uploadChatImage: 异常 e=${e.javaClass.simpleName}, message=${e.message}")
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * Pairs the fetched page with the server's list of recalled ids.
     */
    data class ChatHistoryResult(
        val messages: List<ChatMessage>,
        val recalledMessageIds: List<String>
    )

    /**
     * page and pageSize go straight to the server. The defaults request the first 50 messages.
     */
    suspend fun getChatHistory(userId: Long, page: Int = 1, pageSize: Int = 50): Result<ChatHistoryResult> {
        return try {
            val response = chatService.getChatHistory(userId, page, pageSize)
            // Success here depends only on data being present; the response code is not checked.
            if (response.data != null) {
                val items = response.data.items
                // The page is cached before the recalled ids are deleted. If the order were
                // reversed, a recalled message included in this page would be written back into
                // Room.
                chatMessageDao.insertMessages(items.map { it.toEntity() })
                // 后端返回的已撤回消息ID，逐条从本地删除，单条失败只记录日志
                val recalledIds = response.data.recalledMessageIds ?: emptyList()
                if (recalledIds.isNotEmpty()) {
                    for (msgId in recalledIds) {
                        try {
                            chatMessageDao.deleteMessageById(msgId)
                        } catch (e: Throwable) {
                            android.util.Log.w("ChatRepository", "deleteMessageById($msgId) 失败: ${e.message}")
                        }
                    }
                }
                // items is the server page unchanged, so it may still contain recalled messages;
                // recalledIds is returned alongside it.
                Result.success(ChatHistoryResult(items, recalledIds))
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    fun getLocalMessages(userId: Long, offset: Int, limit: Int): Flow<List<ChatMessage>> {
        // Wraps the DAO flow for one conversation window. offset and limit are passed to the DAO
        // unchanged.
        return ChatRepositoryLocalMessagesFlow(chatMessageDao.getMessagesByUserId(userId, offset, limit))
    }

    suspend fun getContacts(): Result<List<ChatUser>> {
        return try {
            val response = chatService.getRecentChats()
            // 正常响应：code == 200 且有数据
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else if (response.code == 200 && response.data == null) {
                // 后端返回 code=200 但 data 为 null（聊天列表为空）
                // 返回空列表而非错误
                android.util.Log.w("ChatRepository", "getContacts: 后端返回空数据，返回空列表")
                Result.success(emptyList())
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "getContacts 异常: ${e.message}", e)
            val errorMsg = when {
                // Exception text that names BEGIN_OBJECT or BEGIN_ARRAY (JSON shape mismatches) is
                // replaced with a generic retry message. Any other exception text is shown after a
                // prefix. ErrorHandler is not used in this catch.
                e.message?.contains("BEGIN_OBJECT") == true || e.message?.contains("BEGIN_ARRAY") == true ->
                    "获取聊天列表失败，请稍后重试"
                else -> "获取聊天列表失败: ${e.message}"
            }
            Result.failure(Exception(errorMsg))
        }
    }

    suspend fun markAsRead(userId: Long): Result<Boolean> {
        return try {
            val response = chatService.markAsRead(userId)
            if (response.code == 200) {
                // On code 200 a null data field is reported as true.
                Result.success(response.data ?: true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /** 撤回消息 */
    suspend fun recallMessage(messageId: String): Result<RecallMessageResponse> {
        return try {
            val response = chatService.recallMessage(RecallMessageRequest(messageId))
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                // A non-blank server message is passed to the user as is. ErrorHandler is
                // consulted only when the message is null or blank.
                val msg = response.message?.takeIf { it.isNotBlank() }
                if (msg != null) {
                    Result.failure(Exception(msg))
                } else {
                    val error = errorHandler.handleResponse(response.code, response.message)
                    Result.failure(Exception(errorHandler.getUserMessage(error)))
                }
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 删除与指定用户的会话
     * @param partnerId 聊天对方用户ID
     */
    suspend fun deleteConversation(partnerId: Long): Result<Boolean> {
        return try {
            val response = chatService.deleteConversation(partnerId)
            // The server delete must succeed first. On failure the method returns early and local
            // rows and cache files stay untouched.
            if (response.code != 200) {
                val error = errorHandler.handleResponse(response.code, response.message)
                return Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
            // 删除本地消息时，同时删除语音和图片缓存文件
            val messages = chatMessageDao.getAllMessagesByUserId(partnerId)
            val voiceCacheDir = java.io.File(context.cacheDir, "voice_cache")
            val imageCacheDir = java.io.File(context.cacheDir, "image_cache")
            
            for (msg in messages) {
                if (msg.audioUrl != null) {
                    // This name must match the "voice_<id>.m4a" pattern used by saveVoiceToCache,
                    // getCachedVoiceFile and renameVoiceCache.
                    val voiceFile = java.io.File(voiceCacheDir, "voice_${msg.id}.m4a")
                    if (voiceFile.exists()) {
                        voiceFile.delete()
                        android.util.Log.d("ChatRepository", "删除语音缓存: ${voiceFile.absolutePath}")
                    }
                }
                if (msg.imageBase64 != null && msg.imageBase64.startsWith("http")) {
                    try {
                        val urlHash = msg.imageBase64.substringAfterLast("/").substringBefore("?")
                        if (urlHash.isNotEmpty()) {
                            val imageFile = java.io.File(imageCacheDir, urlHash)
                            if (imageFile.exists()) {
                                imageFile.delete()
                                android.util.Log.d("ChatRepository", "删除图片缓存: ${imageFile.absolutePath}")
                            }
                        }
                    } catch (e: Exception) {
                        android.util.Log.w("ChatRepository", "删除图片缓存失败: ${e.message}")
                    }
                }
            }
            
            // The rows are removed only after the file cleanup loop finishes. If reading or
            // deleting throws, the catch turns it into a failure even though the server side was
            // already deleted.
            chatMessageDao.deleteMessagesByUserId(partnerId)
            Result.success(true)
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "deleteConversation 异常: ${e.message}")
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    // ==================== 系统通知 ====================

    /**
     * 获取系统通知列表
     */
    suspend fun getSystemNotifications(page: Int = 1, pageSize: Int = 20): Result<List<com.teltera.net.data.model.SystemNotification>> {
        return try {
            val response = chatService.getSystemNotifications(page, pageSize)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data.items)
            } else if (response.code == 200 && response.data == null) {
                Result.success(emptyList())
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "getSystemNotifications 异常: ${e.message}", e)
            Result.failure(Exception("获取系统通知失败: ${e.message}"))
        }
    }

    /**
     * 标记通知已读
     */
    suspend fun markNotificationRead(notificationId: Long): Result<Boolean> {
        return try {
            val response = chatService.markNotificationRead(notificationId)
            if (response.code == 200) {
                // A 200 response without data counts as true.
                Result.success(response.data ?: true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 全部标记已读
     */
    suspend fun markAllNotificationsRead(): Result<Boolean> {
        return try {
            val response = chatService.markAllNotificationsRead()
            if (response.code == 200) {
                // Same rule: code 200 with null data gives true.
                Result.success(response.data ?: true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 删除系统通知
     */
    suspend fun deleteNotification(notificationId: Long): Result<Boolean> {
        return try {
            val response = chatService.deleteNotification(notificationId)
            if (response.code == 200) {
                // Same rule: code 200 with null data gives true.
                Result.success(response.data ?: true)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    /**
     * 获取未读系统通知数量
     */
    suspend fun getUnreadNotificationCount(): Result<Int> {
        return try {
            val response = chatService.getUnreadNotificationCount()
            if (response.code == 200) {
                // Missing data or a missing count reads as 0 unread.
                val count = response.data?.unreadCount ?: 0
                Result.success(count)
            } else {
                val error = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(error)))
            }
        } catch (e: Exception) {
            val error = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(error)))
        }
    }

    // ==================== WebSocket 接口 ====================

    suspend fun connectWebSocket() {
        try {
            // The manual-close mark is cleared first, so a failure during this connect attempt can
            // schedule reconnects again after an earlier disconnectWebSocket.
            manualClose = false  // 重置手动关闭标记
            val userId = dataStoreManager.userId.first()
            val token = dataStoreManager.token.first()
            Log.d("ChatRepository", "connectWebSocket - userId: $userId, token: ${if (token != null) "***" else "null"}")

            // Missing credentials end the attempt quietly: no reconnect is scheduled and
            // connectionState is left unchanged.
            if (userId == null || token == null) {
                Log.e("ChatRepository", "userId或token为空，无法连接WebSocket")
                return
            }

            // scheduleReconnect sets this flag while a backoff is pending. The delayed call clears
            // it before calling here, so this check only skips outside calls made during a pending
            // backoff.
            if (isReconnecting) {
                Log.d("ChatRepository", "正在重连中，跳过本次连接")
                return
            }

            // 如果 WebSocket 已连接，直接复用现有连接
            if (_connectionState.value && webSocket != null) {
                Log.d("ChatRepository", "WebSocket已连接，复用现有连接")
                return
            }

            // 主动断开引用（如果连接已断开）
            try { webSocket?.cancel() } catch (_: Exception) {}
            webSocket = null

            Log.d("ChatRepository", "正在连接WebSocket...")

            val baseUrl = ApiConfig.baseUrl
            val wsUrl = baseUrl.replace("https://", "wss://").replace("http://", "ws://")
                .trimEnd('/') + "/ws/chat/$userId?token=$token"
            // The URL is logged only up to the query, so the token never reaches the log.
            Log.d("ChatRepository", "WebSocket URL: ${wsUrl.substringBefore("?token=")}")

            val request = Request.Builder()
                .url(wsUrl)
                .header("X-Skip-Retry", "1")
                .build()

            // newWebSocket returns at once and the connection proceeds asynchronously. The
            // listener receives this repository so its callbacks can update the shared state.
            webSocket = okHttpClient.newWebSocket(request, ChatRepositoryWebSocketListener(this))

        } catch (e: Exception) {
            Log.d("ChatRepository", "WebSocket连接异常: ${e.message}")
            _connectionState.value = false
            // A thrown setup error counts like a network failure and enters backoff, unless the
            // user closed the socket or was forced out.
            if (!manualClose && !forceLogoutReceived) {
                scheduleReconnect()
            }
        }
    }

    /**
     * 自动重连：指数退避，最多10次，总重连时长不超过60秒
     */
    internal fun scheduleReconnect() {
        // A forced logout or a manual close cancels any reconnect chain and also stops the
        // heartbeat.
        if (forceLogoutReceived || manualClose) {
            isReconnecting = false
            stopHeartbeat()
            return
        }

        // Once either cap is reached, reconnection stops until some caller invokes
        // connectWebSocket again or resets the counters.
        if (reconnectAttempts >= maxReconnectAttempts || totalReconnectTime >= maxTotalReconnectTime) {
            Log.w("ChatRepository", "WebSocket自动重连已达上限（${maxReconnectAttempts}次/${maxTotalReconnectTime}ms），停止重连，等待下次主动连接")
            isReconnecting = false
            stopHeartbeat()
            return
        }

        // Set before the delay, so other connectWebSocket calls are skipped while this backoff is
        // pending.
        isReconnecting = true
        // 指数退避计算延迟：1s, 2s, 4s, 8s, 16s, ... 最高30s
        val delay = minOf(
            baseReconnectDelay * (1 shl reconnectAttempts),
            30000L,
            maxTotalReconnectTime - totalReconnectTime
        )
        totalReconnectTime += delay
        // The counters are advanced before the launch. The launched call resolves to the
        // scheduleReconnect(Long) extension, which waits out the delay and then reconnects.
        reconnectAttempts++

        scope.launch { scheduleReconnect(delay) }
    }

    /**
     * 主动断开 WebSocket 连接，供外部调用
     */
    suspend fun disconnectWebSocket() {
        // manualClose is set and the counters are reset before closing, so the close callbacks and
        // any pending backoff see the manual-close state and do not reconnect.
        manualClose = true
        isReconnecting = false
        reconnectAttempts = 0
        totalReconnectTime = 0L
        stopHeartbeat()
        // Code 1000 with the reason "Client closing" matches one of the reasons the listener
        // treats as a normal close, so no token refresh is triggered.
        webSocket?.close(1000, "Client closing")
        webSocket = null
        _connectionState.value = false
        // A previous forced logout is cleared last, so a later login can connect and reconnect
        // normally.
        forceLogoutReceived = false
    }

    /**
     * 处理认证失败：用本地缓存密码静默重登，成功后重建 WebSocket，
     * 失败才触发强制下线
     */
    internal fun handleAuthFailure() {
        // Once a forced logout has started, any auth failure is ignored apart from dropping the
        // reconnecting mark.
        if (forceLogoutReceived) {
            // 已经在强制下线流程中，不重复处理
            isReconnecting = false
            return
        }
        // isRefreshingToken lets only one re-login run at a time. The finally block clears it, so
        // a later failure can try again.
        if (isRefreshingToken) {
            Log.d("ChatRepository", "已在刷新 token 中，跳过")
            return
        }
        isRefreshingToken = true
        scope.launch {
            try {
                // 1. 读取本地缓存的密码（短信登录不缓存密码，无法静默重登）
                val phone = dataStoreManager.phone.first()
                val password = dataStoreManager.password.first()

                // Without both a cached phone and a cached password there is nothing to log in
                // with. The session is ended: the token is blanked, the user id becomes 0, and a
                // force-logout event is published.
                if (phone.isNullOrEmpty() || password.isNullOrEmpty()) {
                    Log.w("ChatRepository", "无缓存密码（短信/微信登录），无法静默重登，提示用户重新登录")
                    forceLogoutReceived = true
                    dataStoreManager.saveToken("")
                    dataStoreManager.saveUserId(0L)
                    GlobalEventManager.emitForceLogout("登录已过期，请重新登录")
                    return@launch
                }

                Log.i("ChatRepository", "检测到登录态失效，静默重新登录刷新 token...")

                // 2. 用缓存密码静默重登
                val loginRequest = LoginRequest(phone, password, null)
                val loginResponse = authService.login(loginRequest)

                if (loginResponse.code == 200 && loginResponse.data != null) {
                    // A 200 response whose effectiveToken is null or empty is handled exactly like
                    // a failed login.
                    val newToken = loginResponse.data.effectiveToken
                    if (newToken.isNullOrEmpty()) {
                        // token 为空也当失败处理
                        Log.w("ChatRepository", "静默重新登录失败: code=${loginResponse.code}, message=${loginResponse.message}")
                        forceLogoutReceived = true
                        dataStoreManager.saveToken("")
                        dataStoreManager.saveUserId(0L)
                        GlobalEventManager.emitForceLogout("登录已过期，请重新登录")
                        return@launch
                    }
                    // 3. 保存新 token，有用户信息时同步更新 userId
                    loginResponse.data.user?.let { dataStoreManager.saveUserId(it.id) }
                    dataStoreManager.saveToken(newToken)
                    Log.i("ChatRepository", "静默重新登录成功，token 已刷新，重建 WebSocket 连接")

                    // 4. 重置重连计数，重建 WebSocket
                    reconnectAttempts = 0
                    totalReconnectTime = 0L
                    isReconnecting = false
                    connectWebSocket()
                } else {
                    // 5. 重登失败，强制下线
                    Log.w("ChatRepository", "静默重新登录失败: code=${loginResponse.code}, message=${loginResponse.message}")
                    // A non-200 code or missing data leads to the same forced-logout steps as the
                    // credential check.
                    forceLogoutReceived = true
                    dataStoreManager.saveToken("")
                    dataStoreManager.saveUserId(0L)
                    GlobalEventManager.emitForceLogout("登录已过期，请重新登录")
                }
            } catch (e: Exception) {
                Log.e("ChatRepository", "静默重新登录异常: ${e.message}")
                // Any exception during re-login, including a network error, also ends in forced
                // logout rather than a retry.
                forceLogoutReceived = true
                dataStoreManager.saveToken("")
                dataStoreManager.saveUserId(0L)
                GlobalEventManager.emitForceLogout("登录已过期，请重新登录")
            } finally {
                // Runs on every path, including the early returns from the launch block.
                isRefreshingToken = false
            }
        }
    }

    /**
     * 心跳检测：每30秒发送ping
     */
    internal fun startHeartbeat(ws: WebSocket) {
        // The old job is cancelled first so two ping loops never run against different sockets.
        stopHeartbeat()
        heartbeatJob = scope.launch {
            // The first ping goes out one interval after opening. The loop re-checks
            // connectionState and the forced-logout mark before each ping, so it ends on its own
            // after a close.
            kotlinx.coroutines.delay(heartbeatInterval)
            while (_connectionState.value && !forceLogoutReceived) {
                // 发送 ping
                Log.d("ChatRepository", "发送心跳 ping")
                // The push handler only logs the "pong" reply; a missing pong does not trigger any
                // action.
                ws.send("""{"type":"ping"}""")
                kotlinx.coroutines.delay(heartbeatInterval)
            }
        }
    }

    internal fun stopHeartbeat() {
        // Safe to call when no job exists; the field is nulled so the next start begins clean.
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    // ==================== WebSocket 推送处理（ChatRepositoryWebSocketListener 调用） ====================

    internal suspend fun notifySessionExpired(message: String) = forceLogoutOnMessage(this, message)

    /**
     * These forwarders hand this repository to top-level functions, so code outside the class body
     * can share its state.
     */
    internal suspend fun notifyForceLogout(code: Int?, message: String) = handleSocketClose(this, code, message)

    internal suspend fun handleIncomingMessage(message: ChatMessage) = saveIncomingMessage(this, message)

    internal suspend fun handleReadReceipt(messageId: String, status: Int) = updateMessageStatusOnMessage(this, messageId, status)

    // ==================== 消息缓存到Room ====================

    suspend fun saveMessage(message: ChatMessage) {
        // The message is converted with toEntity before the DAO insert; any conflict handling is
        // left to the DAO.
        chatMessageDao.insertMessage(message.toEntity())
    }

    suspend fun updateMessageStatus(messageId: String, status: Int) {
        // The status value is written by message id as given; the recall push, for example, writes
        // 2.
        chatMessageDao.updateMessageStatus(messageId, status)
    }

    // ==================== 语音文件缓存 ====================

    /**
     * 获取语音缓存目录
     */
    fun getVoiceCacheDir(): java.io.File {
        // The directory is created on demand, so callers can write into it right away. The mkdirs
        // result is not checked.
        val dir = java.io.File(context.cacheDir, "voice_cache")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 保存发送的语音到本地缓存
     */
    fun saveVoiceToCache(tempId: String, audioBytes: ByteArray): java.io.File {
        val cacheDir = getVoiceCacheDir()
        val file = java.io.File(cacheDir, "voice_$tempId.m4a")
        // An existing file for the same id is overwritten.
        file.writeBytes(audioBytes)
        Log.d("ChatRepository", "语音已保存到缓存: ${file.absolutePath}")
        return file
    }

    /**
     * 获取缓存的语音文件（如果存在）
     */
    fun getCachedVoiceFile(messageId: String): java.io.File? {
        // Returns null rather than a missing File, so callers can fall back to downloading.
        val cacheDir = getVoiceCacheDir()
        val file = java.io.File(cacheDir, "voice_$messageId.m4a")
        return if (file.exists()) file else null
    }

    /**
     * 重命名缓存文件（临时ID改为真实ID）
     */
    fun renameVoiceCache(tempId: String, realId: String) {
        val cacheDir = getVoiceCacheDir()
        val oldFile = java.io.File(cacheDir, "voice_$tempId.m4a")
        val newFile = java.io.File(cacheDir, "voice_$realId.m4a")
        // Nothing happens when the temp file is missing or a file for the real id already exists;
        // in that second case the temp file is left in place.
        if (oldFile.exists() && !newFile.exists()) {
            if (oldFile.renameTo(newFile)) {
                Log.d("ChatRepository", "语音缓存重命名: $tempId -> $realId")
            } else {
                // renameTo can fail, for example across file systems. In that case the file is
                // copied and the original deleted. A failed copy leaves the temp file in place.
                Log.w("ChatRepository", "语音缓存重命名失败，尝试复制方式")
                try {
                    oldFile.copyTo(newFile, overwrite = true)
                    oldFile.delete()
                    Log.d("ChatRepository", "语音缓存复制重命名成功: $tempId -> $realId")
                } catch (e: Exception) {
                    Log.e("ChatRepository", "语音缓存复制重命名失败: ${e.message}")
                }
            }
        }
    }

    // ==================== 图片文件缓存 ====================

    /**
     * 获取图片缓存目录
     */
    fun getImageCacheDir(): java.io.File {
        // Created on demand, like the voice cache directory.
        val dir = java.io.File(context.cacheDir, "image_cache")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * 保存图片到本地缓存
     * @param imageUrl 图片URL（用于生成文件名）
     * @param imageBytes 图片字节数据
     * @return 缓存文件
     */
    fun saveImageToCache(imageUrl: String, imageBytes: ByteArray): java.io.File {
        val cacheDir = getImageCacheDir()
        // 使用URL最后一段（去掉查询参数）作为文件名
        val baseName = imageUrl.substringAfterLast("/").substringBefore("?")
        // A URL ending in "/" gets a timestamped name. getCachedImageFile returns null for that
        // URL, so such a file is never looked up again by URL.
        val fileName = if (baseName.isEmpty()) {
            "image_${System.currentTimeMillis()}.jpg"
        } else {
            baseName
        }
        val file = java.io.File(cacheDir, fileName)
        file.writeBytes(imageBytes)
        Log.d("ChatRepository", "图片已保存到缓存: ${file.absolutePath}")
        return file
    }

    /**
     * 获取缓存的图片文件（如果存在）
     * @param imageUrl 图片URL
     * @return 缓存文件，如果不存在则返回null
     */
    fun getCachedImageFile(imageUrl: String): java.io.File? {
        val cacheDir = getImageCacheDir()
        val baseName = imageUrl.substringAfterLast("/").substringBefore("?")
        // An empty segment means there is no derivable name, so the lookup reports a miss.
        if (baseName.isEmpty()) {
            return null
        }
        val file = java.io.File(cacheDir, baseName)
        return if (file.exists()) file else null
    }

    // ==================== WebSocket 内部类 ====================

    private inner class ChatWebSocketListener(
        private val repository: ChatRepository
    ) : WebSocketListener() {

        /**
         * Listener that drives the shared state from socket events. On open it clears the backoff
         * state and starts the heartbeat, unless a forced logout is in progress. connectionState
         * becomes true in every case.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d("ChatRepository", "WebSocket连接成功!")
            // 连接成功且不是强制下线场景，重置重连状态和计数
            if (!repository.forceLogoutReceived) {
                repository.isReconnecting = false
                repository.reconnectAttempts = 0
                repository.totalReconnectTime = 0L
                // 启动心跳检测
                repository.startHeartbeat(webSocket)
            }
            // 总是更新连接状态，包括强制下线后重连
            repository._connectionState.value = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            Log.d("ChatRepository", "收到WebSocket消息: ${text.take(100)}")
            // Each text frame is handled in its own new coroutine on IO, so the database work runs
            // off the OkHttp callback thread. Frames are processed concurrently, so their order is
            // not preserved.
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                // Unknown keys are ignored. With coerceInputValues, null or invalid values for
                // non-nullable fields that have defaults fall back to those defaults instead of
                // failing the parse.
                val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true; coerceInputValues = true }
                val wrapper = json.decodeFromString<com.teltera.net.data.model.WebSocketMessage>(text)

                // Types not listed below are dropped silently.
                when (wrapper.type) {
                    "message_recall" -> {
                        // A recall without an id is ignored. Otherwise the cached row is marked
                        // with status 2 instead of being deleted, and the id is emitted to
                        // messageRecallFlow.
                        val messageId = wrapper.messageId ?: return@launch
                        repository.chatMessageDao.updateMessageStatus(messageId, 2)
                        repository._messageRecallFlow.emit(messageId)
                        Log.d("ChatRepository", "消息已撤回，WebSocket推送通知: messageId=$messageId")
                    }

                    "forced_logout" -> {
                        // The title is preferred, then the content, then a fixed fallback text.
                        val reason = wrapper.messageTitle ?: wrapper.content ?: "您已被强制下线"
                        // 设置标志，阻止一切自动重连
                        repository.forceLogoutReceived = true
                        repository.isReconnecting = false
                        repository.stopHeartbeat()
                        repository.manualClose = true
                        // 立即清除 token 记录
                        repository.dataStoreManager.saveToken("")
                        repository.dataStoreManager.saveUserId(0L)
                        GlobalEventManager.emitForceLogout(reason)
                        // 取消当前 WebSocket 的回调，不再重连
                        webSocket.cancel()
                    }

                    "new_message" -> {
                        // The id falls back from messageId to id to a random UUID. A push missing
                        // fromUserId or toUserId is dropped. messageType falls back to
                        // messageTypeCode, then 1. Status is set to 1, and createdAt defaults to
                        // the current time.
                        val message = ChatMessage(
                            id = wrapper.messageId ?: wrapper.id ?: java.util.UUID.randomUUID().toString(),
                            fromUserId = wrapper.fromUserId ?: return@launch,
                            toUserId = wrapper.toUserId ?: return@launch,
                            messageType = wrapper.messageType ?: wrapper.messageTypeCode ?: 1,
                            content = wrapper.content ?: "",
                            imageBase64 = wrapper.imageBase64,
                            audioUrl = wrapper.audioUrl,
                            audioDuration = wrapper.audioDuration,
                            status = 1,
                            createdAt = wrapper.createdAt ?: System.currentTimeMillis()
                        )
                        val entity = message.toEntity()
                        // The message is written to Room before being emitted, so collectors that
                        // re-query the cache will find it.
                        repository.chatMessageDao.insertMessage(entity)
                        repository._messageFlow.emit(message)
                        // 通知所有监听者消息更新（统一处理所有WebSocket消息通知）
                        synchronized(repository.onNewMessageListeners) {
                            // Listeners run on the IO thread while the list lock is held. A
                            // listener that adds or removes listeners from inside the callback
                            // would change the list during iteration.
                            repository.onNewMessageListeners.forEach { it(message) }
                        }
                        Log.d("ChatRepository", "消息已保存到Room: ${message.id}")
                    }

                    "message_deleted" -> {
                        // 对方删除了消息，从本地缓存中删除该消息
                        val deletedId = wrapper.messageId ?: return@launch
                        // The row is deleted outright, unlike a recall. GlobalEventManager then
                        // broadcasts the id.
                        repository.chatMessageDao.deleteMessageById(deletedId)
                        GlobalEventManager.emitMessageDeleted(deletedId)
                        Log.d("ChatRepository", "收到删除消息通知，已从缓存删除: messageId=$deletedId")
                    }

                    "pong" -> {
                        // 心跳响应
                        Log.d("ChatRepository", "收到心跳 pong")
                    }
                }
            } catch (e: Exception) {
                // A frame that fails to parse, or any error while handling it, is only logged; the
                // socket stays open.
                Log.d("ChatRepository", "解析WebSocket消息失败: ${e.message}")
            }
            } // CoroutineScope launch end
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("ChatRepository", "WebSocket正在关闭: code=$code, reason=$reason")
            repository._connectionState.value = false
            // 按关闭原因判断是否为正常关闭，正常关闭不需要刷新 token 或强制登出
            val isNormalClose = reason.contains("Heartbeat timeout") ||
                    reason.contains("Client closing") ||
                    reason.contains("Client sending")
            // Reasons are matched by substring. "Client closing" is the reason disconnectWebSocket
            // sends. Every other reason is treated as a possible auth problem.
            if (isNormalClose) {
                Log.d("ChatRepository", "正常关闭，不刷新token: $reason")
                repository.isReconnecting = false
                repository.stopHeartbeat()
            } else if (!repository.forceLogoutReceived) {
                // For a non-normal close with no forced logout pending, a silent re-login is
                // attempted instead of a plain reconnect.
                repository.handleAuthFailure()
            } else {
                repository.isReconnecting = false
                repository.stopHeartbeat()
            }
        }

        /**
         * This mirrors onClosing, and both can fire for the same socket. The second
         * handleAuthFailure call is skipped while the first re-login is still running.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d("ChatRepository", "WebSocket已断开: code=$code, reason=$reason")
            repository._connectionState.value = false
            // 按关闭原因判断是否为正常关闭，正常关闭不需要刷新 token 或强制登出
            val isNormalClose = reason.contains("Heartbeat timeout") ||
                    reason.contains("Client closing") ||
                    reason.contains("Client sending")
            if (isNormalClose) {
                Log.d("ChatRepository", "正常关闭，不刷新token: $reason")
                repository.isReconnecting = false
                repository.stopHeartbeat()
                return
            }
            if (repository.forceLogoutReceived) {
                Log.d("ChatRepository", "强制下线关闭，不刷新token")
                repository.isReconnecting = false
                repository.stopHeartbeat()
                return
            }
            repository.handleAuthFailure()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.d("ChatRepository", "WebSocket失败: ${t.message}")
            // A failure marks the connection as down first, which also ends the heartbeat loop on
            // its next check.
            repository._connectionState.value = false
            // 强制下线后不再自动重连，避免死循环
            if (repository.forceLogoutReceived) {
                Log.d("ChatRepository", "强制下线关闭，不刷新token")
                repository.isReconnecting = false
                repository.stopHeartbeat()
            } else if (response?.code == 401) {
                // A 401 handshake response means the token was rejected, so a re-login is
                // attempted rather than a retry with the same token.
                repository.handleAuthFailure()
            } else {
                // 其他失败（网络异常等）自动重连
                repository.isReconnecting = false
                // For any other failure, the reconnecting mark is dropped and a new backoff step
                // is scheduled.
                repository.scheduleReconnect()
            }
        }
    }
}
