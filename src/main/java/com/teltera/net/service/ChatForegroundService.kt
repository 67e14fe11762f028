/*
 * Runs a started, unbound foreground service that keeps a chat connection alive while the user is
 * logged in and turns incoming chat messages into notifications. Callers use startService or
 * stopService, which send ACTION_START or ACTION_STOP to onStartCommand. A start promotes the
 * service to foreground; if the user is logged in, it registers a listener on ChatRepository,
 * connects, preloads a nickname cache and launches five independent push-token syncs. Each message
 * from another user with a positive id is posted to the main thread, titled from the nickname
 * cache, and shown silently or with sound depending on the static activeChatUserId. onDestroy
 * releases the wake lock, removes the listener and cancels every coroutine launched in
 * serviceScope.
 */
package com.teltera.net.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.teltera.net.MainActivity
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.repository.ChatRepository
import com.teltera.net.util.HmsPushHelper
import com.teltera.net.util.HonorPushHelper
import com.teltera.net.util.LoginStateHelper
import com.teltera.net.util.NotificationHelper
import com.teltera.net.util.OppoPushHelper
import com.teltera.net.util.VivoPushHelper
import com.teltera.net.util.XiaomiPushHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 聊天前台服务
 *
 * 功能：
 * 1. 保持 WebSocket 连接在后台存活
 * 2. 收到新消息时发送通知
 *
 * 通知策略：
 * - 用户正在与发消息者聊天 → 静音通知
 * - 用户未在与发消息者聊天 → 完整通知并播放提示音
 *
 * 通知渠道：
 * - chat_service_channel: 前台服务通知（常驻，低优先级）
 *
 * 通知标题：
 * - 有昵称 → 显示昵称
 * - fromUserId <= 0 → "官方客服"
 * - 其他 → "新消息"
 *
 * 注意：
 * - 使用 userId（数字）匹配当前聊天
 */
@AndroidEntryPoint(Service::class)
class ChatForegroundService : Hilt_ChatForegroundService() {

    /**
     * Companion state belongs to the process, not to a service instance, so the chat screen can
     * set activeChatUserId even while the service is not running.
     */
    companion object {
        const val TAG = "ChatForegroundService"
        const val CHANNEL_ID = "chat_service_channel"
        const val NOTIFICATION_ID = 1001
        const val ACTION_START = "com.teltera.net.action.START_CHAT_SERVICE"
        const val ACTION_STOP = "com.teltera.net.action.STOP_CHAT_SERVICE"

        /** 当前正在聊天页面的联系人 userId（null 表示不在聊天页面） */
        @Volatile
        var activeChatUserId: Long? = null

        /**
         * 设置当前聊天页面的联系人 userId
         * @param userId 当前聊天联系人的 ID，null 表示离开聊天页面
         */
        fun setActiveChat(userId: Long?) {
            // The field is @Volatile, so this plain write is visible to the main-thread post in
            // onNewMessage that reads it later.
            activeChatUserId = userId
            Log.d(TAG, "活跃聊天设置为: userId=$userId")
        }

        /**
         * 判断指定用户是否正在聊天
         * @param userId 消息发送者的 ID
         */
        fun isChatActive(userId: Long): Boolean {
            // True only when a chat screen is open for exactly this sender: with activeChatUserId
            // = 42, userId 42 gives true; userId 43, or a null activeChatUserId, gives false.
            return activeChatUserId != null && activeChatUserId == userId
        }

        /**
         * 启动前台服务
         */
        fun startService(context: Context) {
            // Both helpers target this service with an action string that onStartCommand
            // dispatches on.
            val intent = Intent(context, ChatForegroundService::class.java).apply {
                action = ACTION_START
            }
            // Android O+ 使用 startForegroundService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started this way on O and above must call startForeground shortly
                // afterwards, which onStartCommand does on ACTION_START before any login check.
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * 停止前台服务
         */
        fun stopService(context: Context) {
            val intent = Intent(context, ChatForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            // Stopping goes through startService rather than Context.stopService, so
            // onStartCommand runs its ACTION_STOP branch and starts the disconnect before
            // stopSelf.
            context.startService(intent)
        }
    }

    // 复用 ChatRepository（已管理 WebSocket 连接）
    @Inject
    lateinit var chatRepository: ChatRepository

    /**
     * NotificationHelper shows the per-message chat notifications and plays the sound; the ongoing
     * service notification is built in this class instead.
     */
    @Inject
    lateinit var notificationHelper: NotificationHelper

    // vivo 推送助手，用于同步 regId 到服务器
    @Inject
    lateinit var vivoPushHelper: VivoPushHelper

    // HMS 推送助手，用于同步 HMS Push Token 到服务器
    @Inject
    lateinit var hmsPushHelper: HmsPushHelper

    // 小米推送助手，用于同步 regId 到服务器
    @Inject
    lateinit var xiaomiPushHelper: XiaomiPushHelper

    // OPPO 推送助手，用于同步 registrationId 到服务器
    @Inject
    lateinit var oppoPushHelper: OppoPushHelper

    // 荣耀推送助手，用于同步 Push Token 到服务器
    @Inject
    lateinit var honorPushHelper: HonorPushHelper

    // DataStore 用于获取当前登录用户的 userId
    @Inject
    lateinit var dataStoreManager: DataStoreManager

    // WakeLock：防止 CPU 在屏幕关闭后进入休眠，保持 WebSocket 心跳
    private var wakeLock: PowerManager.WakeLock? = null

    // 协程作用域
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 缓存当前用户 ID，用于判断消息方向
    private var currentUserId: Long = 0L

    // 连接状态
    private var isConnecting = false

    // 昵称缓存（从联系人列表加载，用于通知栏显示发件人名称）
    // key = userId(数字), value = nickname(昵称)
    // 使用 ConcurrentHashMap 保证多线程安全
    // @Volatile 保证 isNicknameFetching 标志位在多线程间可见
    private val nicknameCache = ConcurrentHashMap<Long, String>()
    /**
     * True while one fetchNicknameCache run is in progress; calls that see it set return at once
     * instead of fetching again. Cache entries are only added or overwritten, never removed, so a
     * nickname stays until the service is destroyed.
     */
    @Volatile private var isNicknameFetching = false

    // 消息监听器（作为类属性，确保注册和移除使用同一引用）
    private val messageListener: (ChatMessage) -> Unit = { message ->
        onNewMessage(message)
    }

    /**
     * 服务创建
     * 注意：仅创建通知渠道，startForeground() 在 onStartCommand 中调用
     */
    override fun onCreate() {
        // Only the channel is created here; startForeground lives in onStartCommand so that every
        // start, including a sticky restart, promotes the service.
        super.onCreate()
        createNotificationChannel()
    }

    /**
     * 服务启动命令
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // 处理 START_STICKY 重启（intent 为 null）的情况
        when (intent?.action) {
            // Removes the ongoing notification and stops the service; onDestroy then releases the
            // wake lock and removes the message listener.
            ACTION_STOP -> {
                stopChatConnection()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            // A null action is what the system delivers when it recreates a START_STICKY service,
            // so it is treated like ACTION_START to meet the startForeground requirement. Any
            // other action matches no branch and just returns START_STICKY.
            ACTION_START, null -> {
                // 统一处理：确保在 null intent 激活时也调用 startForeground()
                startForeground(NOTIFICATION_ID, createNotification())
                // 仅在已登录时建立连接
                if (LoginStateHelper.isLoggedIn(this)) {
                    // Each of these six calls launches its own coroutine and returns at once, so a
                    // failing push sync is caught and logged without affecting the others or the
                    // connection; the SupervisorJob also keeps one failed child from cancelling
                    // the scope.
                    startChatConnection()
                    syncHmsPushToken()
                    syncVivoPushToken()
                    syncXiaomiPushToken()
                    syncOppoPushToken()
                    syncHonorPushToken()
                } else {
                    // startForeground has already run, so the notification is removed before
                    // stopping; START_NOT_STICKY keeps the system from recreating a service that
                    // would only stop again.
                    Log.d(TAG, if (intent?.action == null) "服务重启时用户未登录，停止服务" else "用户未登录，停止服务")
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    return START_NOT_STICKY
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, delivering the
        // null intent handled above.
        return START_STICKY
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from O; below it NotificationCompat ignores the channel
        // id and setPriority sets the importance instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW keeps the ongoing notification silent. Recreating an existing channel
            // does not change its importance, so editing that value only affects devices where the
            // channel does not exist yet.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "聊天服务",
                NotificationManager.IMPORTANCE_LOW  // 低优先级，不发出声音
            ).apply {
                description = "保持聊天连接的后台服务"
                setShowBadge(false)  // 不显示角标
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * 创建前台服务通知
     * 使用 PendingIntent.FLAG_IMMUTABLE 确保与 Android 12+ 兼容
     */
    private fun createNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and refresh a single
        // PendingIntent for MainActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // This is the notification passed to startForeground under NOTIFICATION_ID 1001;
        // setOngoing keeps the user from swiping it away.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("聊天服务运行中")
            .setContentText("保持聊天连接...")
            .setSmallIcon(android.R.drawable.ic_menu_send)
            .setContentIntent(pendingIntent)
            .setOngoing(true)  // 常驻通知
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /**
     * 启动聊天连接
     */
    private fun startChatConnection() {
        // 防止重复启动
        if (isConnecting) {
            // isConnecting is true only while the coroutine below runs, so an ACTION_START
            // arriving in that window is ignored; once it finishes, a later start runs the whole
            // sequence again.
            Log.d(TAG, "连接已在进行中，跳过")
            return
        }

        // Set before launching so the flag is already true when the next onStartCommand runs on
        // the main thread.
        isConnecting = true

        // 获取 WakeLock，防止 CPU 在屏幕关闭后进入休眠
        acquireWakeLock()

        // Dispatched on Dispatchers.Main, so the body starts after onStartCommand has returned.
        serviceScope.launch {
            try {
                // 获取当前用户 ID（用于判断消息方向）
                currentUserId = dataStoreManager.userId.first() ?: 0L

                // 注册消息监听回调（使用类属性引用，确保 removeOnNewMessageListener 能正确移除）
                chatRepository.addOnNewMessageListener(messageListener)
                // currentUserId is read once per connection start; a missing id becomes 0, and
                // because onNewMessage only notifies senders above 0, every positive sender then
                // counts as incoming.
                Log.d(TAG, "已注册消息监听器, currentUserId=$currentUserId")

                // 连接 WebSocket（后台保持连接）
                chatRepository.connectWebSocket()

                // 预拉昵称缓存：供 onNewMessage 在主线程同步查询发件人昵称
                preloadNicknameCache()

            } catch (e: Exception) {
                // An exception in reading the user id, registering or connecting skips the
                // remaining steps, including the nickname preload; finally still clears the flag
                // so a later start can retry.
                Log.e(TAG, "启动聊天连接失败: ${e.message}")
            } finally {
                // Cleared once this sequence returns; preloadNicknameCache runs in its own
                // coroutine, so the contacts fetch may still be in progress.
                isConnecting = false
            }
        }
    }

    /**
     * 同步 HMS Push Token 到服务器（异步，后台执行）
     */
    private fun syncHmsPushToken() {
        // All five sync helpers share this shape: each catches its own exception, so a failing
        // vendor helper only logs a warning.
        serviceScope.launch {
            try {
                hmsPushHelper.syncPushToken()
            } catch (e: Exception) {
                Log.w(TAG, "HMS Push Token 同步异常: ${e.message}")
            }
        }
    }

    /**
     * 同步 vivo 推送 regId 到服务器（异步，后台执行）
     */
    private fun syncVivoPushToken() {
        serviceScope.launch {
            try {
                vivoPushHelper.syncPushToken()
            } catch (e: Exception) {
                Log.w(TAG, "vivo Push regId 同步异常: ${e.message}")
            }
        }
    }

    /**
     * 同步小米 推送 regId 到服务器（异步，后台执行）
     */
    private fun syncXiaomiPushToken() {
        serviceScope.launch {
            try {
                xiaomiPushHelper.syncPushToken()
            } catch (e: Exception) {
                Log.w(TAG, "小米 Push regId 同步异常: ${e.message}")
            }
        }
    }

    /**
     * 同步 OPPO 推送 registrationId 到服务器（异步，后台执行）
     */
    private fun syncOppoPushToken() {
        serviceScope.launch {
            try {
                oppoPushHelper.syncPushToken()
            } catch (e: Exception) {
                Log.w(TAG, "OPPO Push regId 同步异常: ${e.message}")
            }
        }
    }

    /**
     * 同步荣耀推送 token 到服务器（异步，后台执行）
     */
    private fun syncHonorPushToken() {
        serviceScope.launch {
            try {
                honorPushHelper.syncPushToken()
            } catch (e: Exception) {
                Log.w(TAG, "荣耀 Push Token 同步异常: ${e.message}")
            }
        }
    }

    /**
     * 收到新消息回调
     * 根据用户是否正在与发消息者聊天来决定通知行为：
     * - 正在聊天 → 静音通知
     * - 不在聊天 → 完整通知，并播放提示音
     *
     * 注意：回调可能在后台线程触发，通知相关操作切回主线程执行。
     */
    private fun onNewMessage(message: ChatMessage) {
        // Runs on whichever thread ChatRepository invokes listeners on; only the sender filter
        // runs there, and everything else is posted to the main looper.
        Log.d(TAG, "收到新消息 from ${message.fromUserId}: ${message.content}")

        // 只通知收到的消息（不是自己发的），并跳过 userId <= 0 的消息
        if (message.fromUserId != currentUserId && message.fromUserId > 0) {
            // 所有通知操作切回主线程执行
            Handler(Looper.getMainLooper()).post {
                // 从昵称缓存同步查找发件人昵称；未命中则触发异步拉取，本次回退到固定文案
                val resolvedName = resolveSenderTitle(message.fromUserId)
                // 消息预览：非文本消息（图片/语音）显示文字提示
                val messagePreview = when (message.messageType) {
                    // Type 2 shows a fixed picture label and type 3 a fixed voice label; any other
                    // type shows content unchanged.
                    2 -> "[图片]"
                    3 -> "[语音]"
                    else -> message.content
                }

                // The check runs when the post executes on the main thread, so it reflects the
                // chat screen at display time rather than at receipt.
                if (isChatActive(message.fromUserId)) {
                    // 正在与发消息者聊天 → 静音通知，使用该会话的未读数
                    Log.d(TAG, "当前正在与 userId=${message.fromUserId} 聊天，显示静音通知")
                    // The silent branch only reads the conversation's unread count and does not
                    // increment it: with 3 unread, the notification shows 3.
                    val unreadConvCount = chatRepository.getConversationUnread(message.fromUserId)
                    notificationHelper.showSilentNotification(
                        title = resolvedName,
                        content = messagePreview,
                        fromUserId = message.fromUserId,
                        unreadCount = unreadConvCount
                    )
                } else {
                    // 未与发消息者聊天 → 完整通知并播放提示音
                    // 调用 increment 自增未读数，返回值用于通知徽标
                    val totalUnread = chatRepository.incrementConversationUnread(message.fromUserId)

                    // Here the count is incremented first and the returned value is used as the
                    // badge: 3 unread becomes 4, and the notification shows 4.
                    notificationHelper.showMessageNotification(
                        title = resolvedName,
                        content = messagePreview,
                        fromUserId = message.fromUserId,
                        unreadCount = totalUnread
                    )
                    // The sound plays only in this branch, separately from showing the
                    // notification.
                    notificationHelper.playNotificationSound()
                }
            }
        }
    }

    /**
     * 预拉昵称缓存：从 ChatRepository.getContacts() 加载所有联系人 userId→nickname 映射。
     * 由 startChatConnection 调用，完成后 onNewMessage 主线程同步可见。
     */
    private fun preloadNicknameCache() {
        // Launched separately so startChatConnection's coroutine finishes without waiting for the
        // contacts.
        serviceScope.launch {
            fetchNicknameCache()
        }
    }

    /**
     * 拉取联系人列表构建 userId→nickname 缓存。
     * 只缓存昵称非空且 userId > 0 的联系人。
     * 已有拉取进行中时直接返回；失败时记录日志。
     */
    private suspend fun fetchNicknameCache() {
        // Both callers launch this on Dispatchers.Main, so the check and the set below run on one
        // thread before the first suspension point at getContacts.
        if (isNicknameFetching) return
        isNicknameFetching = true
        try {
            val result = chatRepository.getContacts()
            // A failed Result gives null, so nothing is added and the log reports the current
            // size; only exceptions thrown by getContacts reach the catch.
            val contacts = result.getOrNull()
            contacts?.forEach { user ->
                if (!user.nickname.isNullOrBlank() && user.userId > 0) {
                    // A blank nickname such as "  " or a userId of 0 is skipped; a later fetch
                    // overwrites an existing entry with the newer nickname.
                    nicknameCache[user.userId] = user.nickname
                }
            }
            Log.d(TAG, "昵称缓存就绪: ${nicknameCache.size} 条")
        } catch (e: Exception) {
            // 拉取失败：通知标题回落固定文案（resolveSenderTitle 兜底）
            Log.w(TAG, "昵称缓存拉取失败(通知标题回落固定文案): ${e.message}")
        } finally {
            // Cleared in finally so a failed fetch does not block the next cache miss from
            // retrying.
            isNicknameFetching = false
        }
    }

    /**
     * 从昵称缓存解析发件人标题（不阻塞调用方主线程）。
     * userId <= 0 返回"官方客服"。
     * 其它 userId 只查缓存：命中返回昵称；未命中触发异步拉取补全缓存，返回固定"新消息"。
     */
    private fun resolveSenderTitle(fromUserId: Long): String {
        if (fromUserId <= 0) return "官方客服"

        // On a miss, the first message from an uncached sender gets the fixed title and later ones
        // get the nickname once a fetch stores it. Each miss launches a coroutine, but the
        // fetching flag lets only one fetch run at a time.
        val cachedNickname = nicknameCache[fromUserId]
        if (cachedNickname != null) return cachedNickname

        // 缓存未命中：本次回退固定「新消息」，并在后台拉取补全缓存，供后续通知使用
        serviceScope.launch {
            fetchNicknameCache()
        }
        return "新消息"
    }

    /**
     * 停止聊天连接
     */
    private fun stopChatConnection() {
        // Runs on the main dispatcher after onStartCommand has returned.
        serviceScope.launch {
            chatRepository.disconnectWebSocket()
        }
    }

    /**
     * 重新发出前台通知（content 参数当前未使用，显示固定文案）
     */
    @Suppress("UNUSED")
    private fun updateNotification(content: String) {
        // Builds the same text as createNotification, but without a content intent; notify under
        // NOTIFICATION_ID replaces the ongoing service notification.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("聊天服务运行中")
            .setContentText("保持聊天连接...")
            .setSmallIcon(android.R.drawable.ic_menu_send)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * 服务销毁
     */
    override fun onDestroy() {
        // 释放 WakeLock
        releaseWakeLock()

        // 用注册时的同一引用移除监听
        chatRepository.removeOnNewMessageListener(messageListener)
        // The listener is removed first, so the repository stops delivering messages here; cancel
        // then ends every coroutine still running in this scope, such as pending push syncs and
        // nickname fetches.
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * 绑定服务（不使用绑定）
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * 获取 WakeLock，防止 CPU 在屏幕关闭后进入休眠。
     * 仅在未持有时获取（超时释放后重新获取）；使用 10 分钟超时，防止 WakeLock 永久持有。
     */
    private fun acquireWakeLock() {
        try {
            // The lock is created and acquired while none is held: at first, and again once the
            // system has released the last one. The timeout is 10 × 60 × 1000 = 600000 ms.
            if (wakeLock?.isHeld != true) {
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may be off.
                val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "TelteRaNet::ChatService"
                )
                // 10 分钟超时，防止 WakeLock 永久持有
                wakeLock?.acquire(10 * 60 * 1000L)
                Log.d(TAG, "WakeLock 已获取")
            }
        } catch (e: Exception) {
            // A failure only logs, and the connection still starts without a wake lock.
            Log.e(TAG, "获取 WakeLock 失败: ${e.message}")
        }
    }

    /**
     * 释放 WakeLock
     */
    private fun releaseWakeLock() {
        try {
            wakeLock?.let { lock ->
                if (lock.isHeld) {
                    // The isHeld check matters because releasing a lock whose timeout has already
                    // released it throws. The reference is then dropped, so the next
                    // acquireWakeLock creates a new lock.
                    lock.release()
                    Log.d(TAG, "WakeLock 已释放")
                }
            }
            wakeLock = null
        } catch (e: Exception) {
            Log.e(TAG, "释放 WakeLock 失败: ${e.message}")
        }
    }
}
