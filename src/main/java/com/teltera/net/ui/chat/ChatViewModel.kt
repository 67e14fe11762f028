/*
 * Holds the state behind the chat screens: the conversation list, one open conversation, system
 * notifications, the following list and a report dialog. Each piece is a read-only StateFlow over
 * a private MutableStateFlow. Init loads the current user's id, nickname and avatar from
 * DataStore, falling back to the profile API. It then registers a new-message listener on
 * ChatRepository and loads contacts and the unread notification count. Messages for the open
 * conversation are merged from server history, Room and the live repository flow, and every source
 * drops ids kept in DeletedMessageStore or recalledMessageIds. Sends first add an optimistic
 * message whose temp_ id is later renamed, marked failed or replaced by the live copy.
 */
package com.teltera.net.ui.chat

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.data.model.ChatUser
import com.teltera.net.data.model.SystemNotification
import com.teltera.net.data.model.User
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.pref.DeletedMessageStore
import com.teltera.net.data.remote.UserService
import com.teltera.net.data.repository.ChatRepository
import com.teltera.net.data.repository.UserRepository
import com.teltera.net.service.ChatForegroundService
import com.teltera.net.util.BadgeHelper
import com.teltera.net.util.NotificationHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hilt injects every dependency. appContext is the application context, and DeletedMessageStore is
 * keyed by it together with a partner id.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    private val chatRepository: ChatRepository,
    private val dataStoreManager: DataStoreManager,
    private val userService: UserService,
    private val userRepository: UserRepository,
    private val notificationHelper: NotificationHelper,
    private val badgeHelper: BadgeHelper,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * 0L means the id is not known yet. sendMessage and sendMessageWithVoiceCacheUpdate read
     * DataStore again while it is still 0.
     */
    private val _currentUserId = MutableStateFlow<Long>(0L)
    val currentUserId: StateFlow<Long> = _currentUserId.asStateFlow()

    private val _currentUserNickname = MutableStateFlow<String>("")
    val currentUserNickname: StateFlow<String> = _currentUserNickname.asStateFlow()

    private val _currentUserAvatar = MutableStateFlow<String?>(null)
    val currentUserAvatar: StateFlow<String?> = _currentUserAvatar.asStateFlow()

    /**
     * Shared by contacts, history, sends, image upload and notifications, so whichever of these
     * finishes last decides the state shown.
     */
    private val _uiState = MutableStateFlow<ChatUiState>(ChatUiState.Idle)
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    /**
     * The sum of each contact's unreadCount is added to the system unread count for the app badge.
     */
    private val _contacts = MutableStateFlow<List<ChatUser>>(emptyList())
    val contacts: StateFlow<List<ChatUser>> = _contacts.asStateFlow()

    /**
     * Most writers sort by createdAt. sendMessage and sendMessageWithVoiceCacheUpdate append their
     * optimistic copy at the end until a later write re-sorts.
     */
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _partnerInfo = MutableStateFlow<ChatUser?>(null)
    val partnerInfo: StateFlow<ChatUser?> = _partnerInfo.asStateFlow()

    private val _systemNotifications = MutableStateFlow<List<SystemNotification>>(emptyList())
    val systemNotifications: StateFlow<List<SystemNotification>> =
        _systemNotifications.asStateFlow()

    /**
     * A rise in this value raises a system notification in the init collector. Every change also
     * updates the badge.
     */
    private val _unreadNotificationCount = MutableStateFlow<Int>(0)
    val unreadNotificationCount: StateFlow<Int> = _unreadNotificationCount.asStateFlow()

    /**
     * selectTab maps 0 to contacts, 1 to system notifications and 2 to the following list.
     */
    private val _selectedTab = MutableStateFlow<Int>(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    private val _followingList = MutableStateFlow<List<User>>(emptyList())
    val followingList: StateFlow<List<User>> = _followingList.asStateFlow()

    private val _followingLoading = MutableStateFlow(false)
    val followingLoading: StateFlow<Boolean> = _followingLoading.asStateFlow()

    val connectionState = chatRepository.connectionState

    /**
     * The same repository flow that launchMessageCollector filters for the open conversation.
     */
    val messageFlow: Flow<ChatMessage> = chatRepository.messageFlow

    /**
     * -1 means no count has been fetched yet. The first fetched count only sets the baseline and
     * shows no notification; the flow's initial local 0 is not counted.
     */
    private var lastObservedUnreadNotificationCount = -1
    
    /**
     * Grows from the recall flow, from history responses and from this user's own successful
     * recalls, and is never cleared. getMessages, getLocalMessages and the live collector all
     * filter against it, so a recalled message stays hidden even when Room or the server still
     * returns it.
     */
    private val recalledMessageIds = mutableSetOf<String>()

    /**
     * No replay and no buffer: an event emitted while nothing collects is dropped, and emit
     * suspends until current collectors take it.
     */
    private val _newMessageEvent = MutableSharedFlow<ChatMessage>()
    val newMessageEvent: SharedFlow<ChatMessage> = _newMessageEvent.asSharedFlow()
    
    private val _showReportDialog = MutableStateFlow(false)
    val showReportDialog: StateFlow<Boolean> = _showReportDialog.asStateFlow()

    private val _reportTargetUser = MutableStateFlow<User?>(null)
    val reportTargetUser: StateFlow<User?> = _reportTargetUser.asStateFlow()
    
    private val _reportReasons = MutableStateFlow<List<String>>(emptyList())
    val reportReasons: StateFlow<List<String>> = _reportReasons.asStateFlow()
    
    /**
     * StateFlow skips a value equal to the current one. The UI must call clearToastMessage after
     * showing a toast, or the same text set twice in a row shows only once.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    /**
     * Set by getMessages and read by the live collector to keep only messages to or from this
     * partner.
     */
    private var currentPartnerId: Long = 0L
    /**
     * Each of these three jobs is kept so that a new launch cancels the previous one and only one
     * copy runs.
     */
    private var messageCollectorJob: Job? = null
    private var unreadRefreshJob: Job? = null
    private var localMessagesJob: Job? = null

    /** 延迟刷新会话列表（去抖） */
    private fun scheduleUnreadRefresh() {
        // Cancelling the pending job collapses bursts. For example, three messages 0.5 s apart
        // give a single getContacts call 1.5 s after the third.
        unreadRefreshJob?.cancel()
        unreadRefreshJob = viewModelScope.launch {
            delay(1500)
            Log.d(TAG, "去抖刷新未读数: getContacts()")
            getContacts()
        }
    }

    /** 收到新消息：更新会话列表并发出 newMessageEvent */
    fun onNewMessageReceived(message: ChatMessage) {
        Log.d(TAG, "onNewMessageReceived: ${message.id}")
        // Only messages with a positive sender id, from a chat that is not open, touch the contact
        // list. An open chat is handled by the live collector instead.
        if (message.fromUserId > 0 && !ChatForegroundService.isChatActive(message.fromUserId)) {
            val updated = _contacts.value.toMutableList()
            val index = updated.indexOfFirst { it.userId == message.fromUserId }
            if (index >= 0) {
                val old = updated[index]
                updated[index] = old.copy(
                    lastMessage = message.content,
                    lastMessageTime = message.createdAt
                )
            } else {
                // An unknown sender is put at the top with a placeholder nickname and unreadCount
                // 0. The real name and count arrive with the debounced getContacts.
                updated.add(
                    0,
                    ChatUser(
                        userId = message.fromUserId,
                        nickname = "用户${message.fromUserId}",
                        avatar = null,
                        lastMessage = message.content,
                        lastMessageTime = message.createdAt,
                        unreadCount = 0
                    )
                )
            }
            _contacts.value = updated
            scheduleUnreadRefresh()
        }
        _messages.value = _messages.value.toList()
        // emit suspends, and this listener is a plain callback, so the event is sent from its own
        // coroutine.
        viewModelScope.launch {
            _newMessageEvent.emit(message)
            Log.d(TAG, "已触发 newMessageEvent: ${message.id}")
        }
    }
    
    init {
        viewModelScope.launch {
            // drop(1) skips the initial local 0. increased needs a baseline of 0 or more. Example:
            // the first fetch of 3 sets the baseline to 3 before it is assigned, so 3 raises no
            // notification. A later 5 raises one reading 5, and a later 2 only lowers the
            // baseline.
            _unreadNotificationCount.drop(1).collect { count ->
                val increased = lastObservedUnreadNotificationCount >= 0 &&
                    count > lastObservedUnreadNotificationCount
                if (increased) {
                    notificationHelper.showSystemNotification(
                        title = "系统消息",
                        content = "您有 $count 条新的系统消息"
                    )
                }
                lastObservedUnreadNotificationCount = count
                // The combine collector below also updates the badge, so a count change can update
                // it twice with the same total.
                badgeHelper.updateBadge(count + _contacts.value.sumOf { it.unreadCount })
            }
        }
        viewModelScope.launch {
            // Recomputes the badge whenever either flow changes. Example: system count 2 and
            // contacts with unread 1 and 4 give a badge of 7.
            combine(
                _unreadNotificationCount,
                _contacts
            ) { systemCount, contacts ->
                val chatUnread = contacts.sumOf { it.unreadCount }
                systemCount + chatUnread
            }.collect { total ->
                badgeHelper.updateBadge(total)
            }
        }
        
        viewModelScope.launch {
            // The id is remembered before filtering, so any later reload from history, Room or the
            // live flow also drops it.
            chatRepository.messageRecallFlow.collect { recalledMessageId ->
                Log.d(TAG, "收到消息撤回通知: $recalledMessageId")
                recalledMessageIds.add(recalledMessageId)
                _messages.value = _messages.value.filter { msg ->
                    msg.id != recalledMessageId
                }
            }
        }
        viewModelScope.launch {
            // A null DataStore value is treated as 0, which triggers the API fallback below.
            var userId = dataStoreManager.userId.first() ?: 0L
            Log.d(TAG, "init - 从DataStore获取userId: $userId")
            
            if (userId == 0L) {
                Log.d(TAG, "init - DataStore中userId为空，尝试从API获取")
                // A failed or non-200 profile call leaves the id at 0, and init carries on without
                // it.
                try {
                    val response = userService.getUserProfile()
                    if (response.code == 200 && response.data != null) {
                        userId = response.data.id
                        dataStoreManager.saveUserId(userId)
                        Log.d(TAG, "init - 从API获取并保存userId: $userId")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "init - 从API获取userId失败: ${e.message}")
                }
            }
            
            _currentUserId.value = userId
            Log.d(TAG, "init - _currentUserId最终值: ${_currentUserId.value}")
            
            val nickname = dataStoreManager.nickname.first() ?: ""
            val avatar = dataStoreManager.avatar.first()
            _currentUserNickname.value = nickname
            _currentUserAvatar.value = avatar
            Log.d(TAG, "init - 当前用户: id=$userId, nickname=$nickname, avatar=$avatar")
            
            // Calls the profile API again when the nickname is empty or the avatar is null, even
            // if the id lookup above already fetched the profile.
            if (nickname.isEmpty() || avatar == null) {
                try {
                    val response = userService.getUserProfile()
                    if (response.code == 200 && response.data != null) {
                        val user = response.data
                        _currentUserNickname.value = user.nickname ?: ""
                        _currentUserAvatar.value = user.avatar
                        // 同步到DataStore
                        user.nickname?.let { nicknameVal ->
                            viewModelScope.launch { dataStoreManager.saveNickname(nicknameVal) }
                        }
                        user.avatar?.let { avatarVal ->
                            viewModelScope.launch { dataStoreManager.saveAvatar(avatarVal) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "获取用户资料失败: ${e.message}")
                }
            }
            
            // Registered only after the user and profile steps finish, so onNewMessageReceived
            // handles messages from this point on.
            chatRepository.setOnNewMessageListener { message ->
                this@ChatViewModel.onNewMessageReceived(message)
            }
            Log.d(TAG, "init - 已设置新消息监听器")
            
            getContacts()
            // This first fetch sets lastObservedUnreadNotificationCount, giving the notification
            // collector its baseline.
            getUnreadNotificationCount()
        }
        // Starts at construction in its own coroutine, independent of the user lookup.
        loadReportReasons()
    }


    /**
     * Both socket calls return at once. The repository work runs in viewModelScope and ends with
     * it.
     */
    fun connectWebSocket() {
        viewModelScope.launch {
            chatRepository.connectWebSocket()
        }
    }

    fun disconnectWebSocket() {
        viewModelScope.launch {
            chatRepository.disconnectWebSocket()
        }
    }

    /**
     * On failure the previous contact list is kept, and only uiState shows the error message or
     * the fallback text.
     */
    fun getContacts() {
        viewModelScope.launch {
            _uiState.value = ChatUiState.Loading
            
            val result = chatRepository.getContacts()
            
            result.fold(
                onSuccess = { contacts ->
                    _contacts.value = contacts
                    _uiState.value = ChatUiState.Idle
                },
                onFailure = { error ->
                    _uiState.value = ChatUiState.Error(
                        error.message ?: "获取联系人失败"
                    )
                }
            )
        }
    }

    fun getMessages(userId: Long, page: Int = 1) {
        viewModelScope.launch {
            // Set first, so the live collector started after a successful load filters for this
            // partner.
            currentPartnerId = userId
            _uiState.value = ChatUiState.Loading

            // Clears the badge contribution at once, before the server history returns, both
            // locally and in the repository.
            _contacts.value = _contacts.value.map { contact ->
                if (contact.userId == userId) {
                    contact.copy(unreadCount = 0)
                } else {
                    contact
                }
            }
            chatRepository.clearConversationUnread(userId)

            val result = chatRepository.getChatHistory(userId, page)

            result.fold(
                onSuccess = { data ->
                    val newMessages = data.messages
                    val recalledIds = data.recalledMessageIds.toSet()
                    val deletedIds = DeletedMessageStore.getAll(appContext, userId)
                    val allExcludedIds = recalledIds + recalledMessageIds
                    recalledMessageIds.addAll(recalledIds)
                    
                    if (page == 1) {
                        // Page 1 replaces the view with history but keeps local messages for this
                        // partner that the response lacks, such as temp_ copies or live arrivals.
                        // Example: current [temp_9], history [a, b] gives [a, b, temp_9] sorted by
                        // createdAt.
                        val currentMessages = _messages.value
                        val newIds = newMessages.map { it.id }.toSet()
                        val localNonHistory = currentMessages.filter { msg ->
                            !newIds.contains(msg.id) &&
                            (msg.fromUserId == userId || msg.toUserId == userId)
                        }
                        val merged = (newMessages + localNonHistory)
                            .filter { it.id !in deletedIds }
                            .filter { it.id !in allExcludedIds }
                            .sortedBy { it.createdAt }
                        _messages.value = merged
                    } else {
                        // Older pages merge into the current list. distinctBy keeps the first
                        // occurrence, so an in-memory message wins over an incoming one with the
                        // same id.
                        val merged = (_messages.value + newMessages)
                            .distinctBy { it.id }
                            .filter { it.id !in deletedIds }
                            .filter { it.id !in allExcludedIds }
                            .sortedBy { it.createdAt }
                        _messages.value = merged
                    }
                    _uiState.value = ChatUiState.Idle

                    launchMessageCollector()

                    if (page == 1) {
                        // Only the first page clears chat notifications. It refreshes contacts 400
                        // ms later in a child coroutine, so the list reflects the cleared unread
                        // count.
                        notificationHelper.clearChatNotifications()
                        launch {
                            delay(400)
                            getContacts()
                        }
                    }
                },
                onFailure = { error ->
                    _uiState.value = ChatUiState.Error(
                        error.message ?: "获取消息失败"
                    )
                }
            )
        }
    }

    /**
     * Restarted after each successful history load. Cancelling first keeps a single collector.
     */
    private fun launchMessageCollector() {
        messageCollectorJob?.cancel()
        messageCollectorJob = viewModelScope.launch {
            chatRepository.messageFlow.collect { message ->
                if (
                    message.fromUserId != currentPartnerId &&
                    message.toUserId != currentPartnerId
                ) return@collect
                // Duplicates are skipped. If sendMessage has already renamed its temp copy to the
                // server id, the echoed message is ignored here.
                if (_messages.value.any { it.id == message.id }) return@collect

                if (recalledMessageIds.contains(message.id)) return@collect

                val currentMessages = _messages.value.toMutableList()
                // Pairs an echoed message with the first optimistic temp_ copy that has the same
                // content, type, sender and receiver.
                val tempMsg = currentMessages.find { msg ->
                    msg.id.startsWith("temp_") &&
                    msg.content == message.content &&
                    msg.messageType == message.messageType &&
                    msg.fromUserId == message.fromUserId &&
                    msg.toUserId == message.toUserId
                }
                
                if (tempMsg != null) {
                    val index = currentMessages.indexOf(tempMsg)
                    // The live copy replaces the optimistic one in place, taking over its id and
                    // status.
                    currentMessages[index] = message
                } else {
                    currentMessages.add(message)
                    // Only messages that replace no optimistic copy, while their chat is open,
                    // mark the conversation read.
                    if (ChatForegroundService.isChatActive(message.fromUserId)) {
                        markAsRead(message.fromUserId)
                    }
                }
                _messages.value = currentMessages.sortedBy { it.createdAt }
            }
        }
    }

    /**
     * Uses the cached contact when present. Otherwise it asks the API; a non-200 reply leaves
     * partnerInfo unchanged, while an exception sets a placeholder user.
     */
    fun loadPartnerInfo(partnerId: Long) {
        viewModelScope.launch {
            val contact = _contacts.value.find { it.userId == partnerId }
            if (contact != null) {
                _partnerInfo.value = contact
            } else {
                try {
                    val response = userService.getUserDetail(partnerId)
                    if (response.code == 200 && response.data != null) {
                        val user = response.data
                        _partnerInfo.value = ChatUser(
                            userId = user.id,
                            nickname = user.nickname,
                            avatar = user.avatar,
                            lastMessage = null,
                            lastMessageTime = 0L,
                            unreadCount = 0
                        )
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "获取用户详情失败: ${e.message}")
                    _partnerInfo.value = ChatUser(
                        userId = partnerId,
                        nickname = "用户${partnerId}",
                        avatar = null,
                        lastMessage = null,
                        lastMessageTime = 0L,
                        unreadCount = 0
                    )
                }
            }
        }
    }

    /**
     * Collects the Room flow for as long as the job lives, and handles each new emission the same
     * way.
     */
    fun getLocalMessages(userId: Long) {
        localMessagesJob?.cancel()
        localMessagesJob = viewModelScope.launch {
            chatRepository.getLocalMessages(userId, 0, 50).collect { localMessages ->
                // 合并本地消息，不覆盖内存中已有的消息
                val currentMessages = _messages.value.associateBy { it.id }
                // Keyed by id, so messages already in memory keep their current state and local
                // rows only fill gaps.
                val merged = currentMessages.toMutableMap()
                // Deleted and recalled messages stay in Room, so they are filtered as in getMessages.
                val hiddenIds = DeletedMessageStore.getAll(appContext, userId) + recalledMessageIds
                
                localMessages.forEach { localMsg ->
                    // 仅加入内存中尚不存在的本地消息
                    if (!merged.containsKey(localMsg.id) && localMsg.id !in hiddenIds) {
                        merged[localMsg.id] = localMsg
                    }
                }
                
                _messages.value = merged.values.sortedBy { it.createdAt }
            }
        }
    }

    /**
     * Defaults to messageType 1. uploadAndSendImage reuses this path with type 2.
     */
    fun sendMessage(
        toUserId: Long,
        content: String,
        messageType: Int = 1,
        imageBase64: String? = null,
        audioUrl: String? = null,
        audioDuration: Int? = null
    ) {
        viewModelScope.launch {
            if (_currentUserId.value == 0L) {
                val userId = dataStoreManager.userId.first() ?: 0L
                _currentUserId.value = userId
            }
            val senderId = _currentUserId.value
            Log.d(TAG, "sendMessage - senderId: $senderId, toUserId: $toUserId")
            
            // The temp_ prefix is what the live collector matches when it pairs the server echo
            // with this copy.
            val tempId = "temp_${System.currentTimeMillis()}"
            val tempMessage = ChatMessage(
                id = tempId,
                fromUserId = senderId,
                toUserId = toUserId,
                content = content,
                messageType = messageType,
                imageBase64 = imageBase64,
                audioUrl = audioUrl,
                audioDuration = audioDuration,
                status = 0,
                createdAt = System.currentTimeMillis()
            )
            
            // The optimistic copy starts at status 0. It moves to 1 on success or -1 on failure in
            // the fold below.
            _messages.value = _messages.value + tempMessage

            val result = chatRepository.sendMessage(
                toUserId = toUserId,
                content = content,
                messageType = messageType,
                imageBase64 = imageBase64,
                audioUrl = audioUrl,
                audioDuration = audioDuration
            )

            result.fold(
                onSuccess = { response ->
                    val realMessageId = response.messageId ?: tempId
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == tempId) {
                            msg.copy(
                                id = realMessageId,
                                status = 1
                            )
                        } else {
                            msg
                        }
                    }
                },
                onFailure = { error ->
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == tempId) {
                            msg.copy(status = -1)
                        } else {
                            msg
                        }
                    }
                    _uiState.value = ChatUiState.Error(
                        error.message ?: "发送失败"
                    )
                }
            )
        }
    }

    /**
     * The bytes are cached under tempId before the upload. On success a type 3 message is sent
     * with the returned URL, or an empty string when it is null. On failure no message is added.
     */
    fun uploadAudio(fileBytes: ByteArray, fileName: String, toUserId: Long, duration: Int) {
        viewModelScope.launch {
            val tempId = "temp_${System.currentTimeMillis()}"
            chatRepository.saveVoiceToCache(tempId, fileBytes)
            val result = chatRepository.uploadAudio(fileBytes, fileName)
            result.fold(
                onSuccess = { response ->
                    val audioUrl = response.audioUrl ?: ""
                    sendMessageWithVoiceCacheUpdate(toUserId, "", 3, audioUrl = audioUrl, audioDuration = duration, tempId = tempId)
                },
                onFailure = { error ->
                    _uiState.value = ChatUiState.Error(error.message ?: "上传语音失败")
                }
            )
        }
    }

    /**
     * Works like sendMessage, but the optimistic copy uses its own msgId. tempId names the cached
     * voice file, which is renamed to the server id once one is returned.
     */
    private fun sendMessageWithVoiceCacheUpdate(
        toUserId: Long,
        content: String,
        messageType: Int = 1,
        imageBase64: String? = null,
        audioUrl: String? = null,
        audioDuration: Int? = null,
        tempId: String? = null
    ) {
        viewModelScope.launch {
            if (_currentUserId.value == 0L) {
                val userId = dataStoreManager.userId.first() ?: 0L
                _currentUserId.value = userId
            }
            val senderId = _currentUserId.value
            val localId = tempId ?: "temp_${System.currentTimeMillis()}"
            
            val msgId = "temp_${System.currentTimeMillis()}"
            val tempMessage = ChatMessage(
                id = msgId,
                fromUserId = senderId,
                toUserId = toUserId,
                content = content,
                messageType = messageType,
                imageBase64 = imageBase64,
                audioUrl = audioUrl,
                audioDuration = audioDuration,
                status = 0,
                createdAt = System.currentTimeMillis()
            )
            _messages.value = _messages.value + tempMessage

            val result = chatRepository.sendMessage(
                toUserId = toUserId,
                content = content,
                messageType = messageType,
                imageBase64 = imageBase64,
                audioUrl = audioUrl,
                audioDuration = audioDuration
            )

            result.fold(
                onSuccess = { response ->
                    val realMessageId = response.messageId ?: msgId
                    if (tempId != null && realMessageId != msgId) {
                        chatRepository.renameVoiceCache(tempId, realMessageId)
                    }
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == msgId) msg.copy(id = realMessageId, status = 1) else msg
                    }
                },
                onFailure = { error ->
                    _messages.value = _messages.value.map { msg ->
                        if (msg.id == msgId) msg.copy(status = -1) else msg
                    }
                    _uiState.value = ChatUiState.Error(error.message ?: "发送失败")
                }
            )
        }
    }

    /**
     * The upload must succeed before anything is shown. The returned URL is sent as a type 2
     * message in the imageBase64 field.
     */
    fun uploadAndSendImage(toUserId: Long, imageBytes: ByteArray) {
        viewModelScope.launch {
            _uiState.value = ChatUiState.Loading
            Log.d(TAG, "uploadAndSendImage: 开始上传，图片大小=${imageBytes.size} bytes")
            
            val result = chatRepository.uploadChatImage(imageBytes)
            
            result.fold(
                onSuccess = { imageUrl ->
                    Log.d(TAG, "图片上传成功，URL: $imageUrl")
                    sendMessage(
                        toUserId = toUserId,
                        content = "",
                        messageType = 2,
                        imageBase64 = imageUrl
                    )
                    _uiState.value = ChatUiState.Idle
                },
                onFailure = { error ->
                    Log.e(TAG, "图片上传失败: ${error.message}")
                    _uiState.value = ChatUiState.Error(
                        error.message ?: "上传图片失败"
                    )
                }
            )
        }
    }

    /**
     * Marks read on the server first, then clears the repository's unread count for the
     * conversation.
     */
    fun markAsRead(userId: Long) {
        viewModelScope.launch {
            chatRepository.markAsRead(userId)
            chatRepository.clearConversationUnread(userId)
        }
    }

    /**
     * Only the list is cleared. recalledMessageIds and currentPartnerId keep their values.
     */
    fun resetMessages() {
        _messages.value = emptyList()
    }

    fun resetUiState() {
        _uiState.value = ChatUiState.Idle
    }

    fun clearError() {
        _uiState.value = ChatUiState.Idle
    }

    /**
     * Each known tab reloads its data when selected. Other indices are only stored.
     */
    fun selectTab(tabIndex: Int) {
        _selectedTab.value = tabIndex
        if (tabIndex == 0) {
            getContacts()
        } else if (tabIndex == 1) {
            notificationHelper.clearSystemNotifications()
            getSystemNotifications()
        } else if (tabIndex == 2) {
            getFollowingList()
        }
    }

    /**
     * The loading flag is reset after the fold on both success and failure. A failure empties the
     * list.
     */
    fun getFollowingList() {
        viewModelScope.launch {
            _followingLoading.value = true
            val result = userRepository.getFollowingList()
            result.fold(
                onSuccess = { list ->
                    _followingList.value = list
                    Log.d(TAG, "关注列表加载成功，数量: ${list.size}")
                },
                onFailure = { error ->
                    Log.e(TAG, "关注列表加载失败: ${error.message}")
                    _followingList.value = emptyList()
                }
            )
            _followingLoading.value = false
        }
    }

    /**
     * The user is removed from the local list only after the server confirms.
     */
    fun unfollowUser(userId: Long) {
        viewModelScope.launch {
            val result = userRepository.unfollowUser(userId)
            result.fold(
                onSuccess = {
                    _followingList.value = _followingList.value.filter { it.id != userId }
                    Log.d(TAG, "取消关注成功: $userId")
                },
                onFailure = { error ->
                    Log.e(TAG, "取消关注失败: ${error.message}")
                }
            )
        }
    }

    fun clearToastMessage() {
        _toastMessage.value = null
    }
    
    private fun loadReportReasons() {
        viewModelScope.launch {
            // getReportReasons returns the list directly, not a Result.
            _reportReasons.value = userRepository.getReportReasons()
        }
    }
    
    /**
     * The target stays set until dismissReportDialog, and reportUser reads it from there.
     */
    fun showReportDialog(user: User) {
        _reportTargetUser.value = user
        _showReportDialog.value = true
    }
    
    fun dismissReportDialog() {
        _showReportDialog.value = false
        _reportTargetUser.value = null
    }
    
    /**
     * Reports the stored target. A missing target, a failed Result and a thrown exception each end
     * in a toast. The dialog is not dismissed here.
     */
    fun reportUser(reason: String, description: String?) {
        viewModelScope.launch {
            try {
                val targetUser = _reportTargetUser.value
                if (targetUser == null) {
                    _toastMessage.value = "举报失败：未选中用户"
                    Log.e(TAG, "举报失败: 未选择目标用户")
                    return@launch
                }

                val result = userRepository.reportUser(
                    userId = targetUser.id,
                    reason = reason,
                    description = description
                )
                
                result.fold(
                    onSuccess = {
                        _toastMessage.value = "举报已提交，感谢您的反馈"
                        Log.d(TAG, "举报成功: ${targetUser.nickname}, 原因: $reason")
                    },
                    onFailure = { error ->
                        val errorMessage = error.message ?: "举报失败，请稍后重试"
                        _toastMessage.value = errorMessage
                        Log.e(TAG, "举报失败: $errorMessage")
                    }
                )
            } catch (e: Exception) {
                _toastMessage.value = "举报失败: ${e.message}"
                Log.e(TAG, "举报异常", e)
            }
        }
    }

    /**
     * After a successful load the unread count is fetched again so the badge matches the new list.
     */
    fun getSystemNotifications() {
        viewModelScope.launch {
            _uiState.value = ChatUiState.Loading
            
            val result = chatRepository.getSystemNotifications()
            
            result.fold(
                onSuccess = { notifications ->
                    _systemNotifications.value = notifications
                    _uiState.value = ChatUiState.Idle
                    getUnreadNotificationCount()
                },
                onFailure = { error ->
                    _uiState.value = ChatUiState.Error(
                        error.message ?: "获取系统通知失败"
                    )
                }
            )
        }
    }

    /**
     * Failures are ignored and the old count stays. The baseline is set before the value, so the
     * first fetched count raises no notification.
     */
    fun getUnreadNotificationCount() {
        viewModelScope.launch {
            val result = chatRepository.getUnreadNotificationCount()
            result.onSuccess { count ->
                if (lastObservedUnreadNotificationCount < 0) lastObservedUnreadNotificationCount = count
                _unreadNotificationCount.value = count
            }
        }
    }

    /**
     * Runs the same fetch as getUnreadNotificationCount.
     */
    fun pollSystemNotificationUnread() {
        getUnreadNotificationCount()
    }

    fun markNotificationRead(notificationId: Long) {
        viewModelScope.launch {
            val result = chatRepository.markNotificationRead(notificationId)
            result.onSuccess {
                // The matching entry is rebuilt with its id, title, content and type, true, and
                // its createTime kept when positive or replaced by the current time.
                _systemNotifications.value = _systemNotifications.value.map { notification ->
                    if (notification.id == notificationId) {
                        SystemNotification(
                            notification.id,
                            notification.title,
                            notification.content,
                            notification.type,
                            true,
                            if (notification.createTime > 0) {
                                notification.createTime
                            } else {
                                System.currentTimeMillis()
                            }
                        )
                    } else {
                        notification
                    }
                }
                getUnreadNotificationCount()
                notificationHelper.clearSystemNotifications()
            }
        }
    }

    /**
     * Sets the count to 0 locally instead of fetching. The collector then updates the badge
     * without a notification, since 0 is not an increase.
     */
    fun markAllNotificationsRead() {
        viewModelScope.launch {
            val result = chatRepository.markAllNotificationsRead()
            result.onSuccess {
                notificationHelper.clearSystemNotifications()
                _unreadNotificationCount.value = 0
                _systemNotifications.value = _systemNotifications.value.map { notification ->
                    SystemNotification(
                        notification.id,
                        notification.title,
                        notification.content,
                        notification.type,
                        true,
                        if (notification.createTime > 0) {
                            notification.createTime
                        } else {
                            System.currentTimeMillis()
                        }
                    )
                }
            }
        }
    }

    fun deleteNotification(notificationId: Long) {
        viewModelScope.launch {
            val result = chatRepository.deleteNotification(notificationId)
            result.onSuccess {
                val deletedNotification = _systemNotifications.value.find { it.id == notificationId }
                _systemNotifications.value = _systemNotifications.value.filter { it.id != notificationId }
                // Refetches only when the removed entry was unread. If it was not in the list,
                // null is not false and nothing is fetched.
                if (deletedNotification?.isRead == false) {
                    getUnreadNotificationCount()
                }
            }
        }
    }

    /**
     * Local only, with no server call. The id is stored per partner so getMessages and
     * getLocalMessages keep hiding it after reloads. Blank ids are ignored.
     */
    fun deleteMessage(partnerId: Long, messageId: String) {
        if (messageId.isBlank()) return
        DeletedMessageStore.add(appContext, partnerId, messageId)
        _messages.value = _messages.value.filter { it.id != messageId }
    }

    /**
     * Server-side recall. Only on success is the id recorded and removed from view, and a failure
     * shows the error as a toast.
     */
    fun recallMessage(messageId: String) {
        if (messageId.isBlank()) return
        viewModelScope.launch {
            val result = chatRepository.recallMessage(messageId)
            result.onSuccess {
                recalledMessageIds.add(messageId)
                _messages.value = _messages.value.filter { it.id != messageId }
                _toastMessage.value = "已撤回"
            }.onFailure { error ->
                val errorMessage = error.message ?: "撤回失败，请稍后重试"
                _toastMessage.value = errorMessage
                Log.e(TAG, "撤回消息失败: $errorMessage")
            }
        }
    }

    /**
     * On success the contact is removed and the partner's stored deleted ids are cleared.
     */
    fun deleteConversation(partnerId: Long) {
        viewModelScope.launch {
            val result = chatRepository.deleteConversation(partnerId)
            result.onSuccess {
                _contacts.value = _contacts.value.filter { it.userId != partnerId }
                DeletedMessageStore.clear(appContext, partnerId)
            }
        }
    }

    companion object {
        private const val TAG = "ChatViewModel"
    }
}
