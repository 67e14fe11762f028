/*
 * Drives a feedback form and a customer-service chat screen. A feedback submission Base64-encodes
 * any screenshots, uploads them through postService, then sends the returned URLs with the text to
 * feedbackService, and reports progress through feedbackState. Chat history replaces chatMessages.
 * Each sent message is first shown as a temporary entry and then updated from the send result. A
 * collector started in init appends incoming service messages, skipping ids already listed. The
 * user id loads asynchronously in init, so any send made before it arrives uses the initial value
 * 0.
 */
package com.teltera.net.ui.user

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.ChatMessage
import com.teltera.net.data.model.FeedbackRequest
import com.teltera.net.data.model.ImageUploadRequest
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.FeedbackService
import com.teltera.net.data.remote.PostService
import com.teltera.net.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * All UI state is exposed read-only through asStateFlow and changed only through the private
 * mutable flows, mostly inside viewModelScope coroutines.
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val feedbackService: FeedbackService,
    private val postService: PostService,
    private val chatRepository: ChatRepository,
    private val dataStoreManager: DataStoreManager
) : ViewModel() {

    companion object {
        /**
         * Used as the recipient of every outgoing chat message and as the filter that decides
         * which incoming messages belong in chatMessages.
         */
        const val CUSTOMER_SERVICE_USER_ID = 0L // 客服用户ID
        private const val TAG = "FeedbackVM"
    }

    // 反馈状态
    private val _feedbackState = MutableStateFlow<FeedbackState>(FeedbackState.Idle)
    val feedbackState: StateFlow<FeedbackState> = _feedbackState.asStateFlow()

    // 客服聊天消息列表
    private val _chatMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val chatMessages: StateFlow<List<ChatMessage>> = _chatMessages.asStateFlow()

    // 聊天加载状态
    private val _chatLoading = MutableStateFlow(false)
    val chatLoading: StateFlow<Boolean> = _chatLoading.asStateFlow()

    // 当前用户信息
    private val _currentUserId = MutableStateFlow(0L)
    /**
     * Starts at 0L and is set once by the first init coroutine; the send methods read it at call
     * time.
     */
    val currentUserId: StateFlow<Long> = _currentUserId.asStateFlow()

    // 连接状态
    val connectionState: StateFlow<Boolean> = chatRepository.connectionState

    // 消息流
    val chatMessageFlow: Flow<ChatMessage> = chatRepository.messageFlow

    /**
     * A submission moves Idle, Uploading, Submitting, then Success or Error; a failed image upload
     * jumps straight from Uploading to Error.
     */
    sealed class FeedbackState {
        object Idle : FeedbackState()
        object Uploading : FeedbackState()
        object Submitting : FeedbackState()
        object Success : FeedbackState()
        data class Error(val message: String) : FeedbackState()
    }

    /**
     * The two coroutines run independently, so incoming messages can be collected before the user
     * id has loaded.
     */
    init {
        viewModelScope.launch {
            // 每次 ViewModel 初始化都从 DataStore 加载最新的 userId
            val userId = dataStoreManager.userId.first() ?: 0L
            _currentUserId.value = userId
            Log.d("FeedbackVM", "init - currentUserId: $userId")
        }

        // 监听客服消息
        viewModelScope.launch {
            // This collection runs until viewModelScope is cancelled when the ViewModel is
            // cleared.
            chatRepository.messageFlow.collect { message ->
                // 如果是客服消息（fromUserId为0或toUserId为0），添加到列表
                val isServiceMessage = message.fromUserId == CUSTOMER_SERVICE_USER_ID ||
                        message.toUserId == CUSTOMER_SERVICE_USER_ID
                // A message counts whether the service is the sender or the receiver.
                if (isServiceMessage) {
                    Log.d("FeedbackVM", "收到客服消息: from=${message.fromUserId}, to=${message.toUserId}")
                    val currentList = _chatMessages.value.toMutableList()
                    // 避免重复添加
                    if (currentList.none { it.id == message.id }) {
                        currentList.add(message)
                        // The list is re-sorted by createdAt after each append so late arrivals
                        // land in time order.
                        _chatMessages.value = currentList.sortedBy { it.createdAt }
                    }
                }
            }
        }
    }

    /**
     * 提交反馈
     * @param content 反馈内容
     * @param imageBytes 截图字节数组列表（可选）
     * @param contact 联系方式（可选）
     */
    fun submitFeedback(
        content: String,
        imageBytes: List<ByteArray>,
        contact: String?
    ) {
        viewModelScope.launch {
            // Uploading is set even when there are no images, and then immediately replaced by
            // Submitting.
            _feedbackState.value = FeedbackState.Uploading

            try {
                // 1. 先上传图片获取URL
                val uploadedUrls = if (imageBytes.isNotEmpty()) {
                    val base64List = imageBytes.map { bytes ->
                        android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
                    }
                    Log.d("FeedbackVM", "上传 ${base64List.size} 张图片")

                    val uploadResponse = postService.uploadImages(ImageUploadRequest(base64List))
                    // Requires both code 200 and non-null data; anything else records the server
                    // message or a default text.
                    if (uploadResponse.code == 200 && uploadResponse.data != null) {
                        uploadResponse.data.urls
                    } else {
                        _feedbackState.value = FeedbackState.Error(uploadResponse.message ?: "图片上传失败")
                        // Leaves only this coroutine, so Submitting is never reached and the
                        // feedback is not sent.
                        return@launch
                    }
                } else {
                    emptyList()
                }

                _feedbackState.value = FeedbackState.Submitting

                // 2. 提交反馈（把图片URL传入images字段）
                val request = FeedbackRequest(
                    content = content,
                    images = uploadedUrls.ifEmpty { null },
                    contact = contact?.ifBlank { null }
                )

                // Logs at most the first 30 characters of the content.
                Log.d("FeedbackVM", "提交反馈: content=${content.take(30)}..., images=${uploadedUrls.size}")
                val response = feedbackService.submitFeedback(request)

                // Any code other than 200 becomes Error with the server message or a default text.
                if (response.code == 200) {
                    _feedbackState.value = FeedbackState.Success
                    Log.d("FeedbackVM", "反馈提交成功")
                } else {
                    _feedbackState.value = FeedbackState.Error(response.message ?: "反馈提交失败")
                }
            } catch (e: Exception) {
                Log.e("FeedbackVM", "提交反馈异常", e)
                _feedbackState.value = FeedbackState.Error("网络错误: ${e.message}")
            }
        }
    }

    /**
     * Returns the state to Idle so a later Success or Error is seen as a new change.
     */
    fun resetFeedbackState() {
        _feedbackState.value = FeedbackState.Idle
    }

    // ===== 客服聊天功能 =====

    /**
     * 加载客服聊天历史
     */
    fun loadChatHistory() {
        viewModelScope.launch {
            _chatLoading.value = true
            try {
                // Only the first page of history with the service account is requested.
                val result = chatRepository.getChatHistory(userId = CUSTOMER_SERVICE_USER_ID, page = 1)
                if (result.isSuccess) {
                    val data = result.getOrNull()
                    // Replaces the whole list, including temporary or collected messages already
                    // in it, and sorts it by createdAt.
                    _chatMessages.value = (data?.messages ?: emptyList()).sortedBy { it.createdAt }
                    Log.d("FeedbackVM", "加载客服聊天历史: ${_chatMessages.value.size} 条")
                } else {
                    Log.e("FeedbackVM", "加载聊天历史失败: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Log.e("FeedbackVM", "加载聊天历史异常", e)
            } finally {
                // Clears the loading flag on success, failure or exception.
                _chatLoading.value = false
            }
        }
    }

    /**
     * 发送文本消息给客服
     */
    fun sendChatMessage(content: String) {
        // Blank input is ignored, so nothing is shown or sent.
        if (content.isBlank()) return
        val currentUserId = _currentUserId.value
        val tempId = "cs_temp_${System.currentTimeMillis()}"

        // 立即添加到列表
        val tempMessage = ChatMessage(
            id = tempId,
            fromUserId = currentUserId,
            toUserId = CUSTOMER_SERVICE_USER_ID,
            content = content,
            messageType = 1,
            imageBase64 = null,
            audioUrl = null,
            audioDuration = null,
            status = 0,
            createdAt = System.currentTimeMillis()
        )

        // The temporary message is appended before the network call so it shows at once; it is not
        // re-sorted.
        viewModelScope.launch {
            val currentList = _chatMessages.value.toMutableList()
            currentList.add(tempMessage)
            _chatMessages.value = currentList

            val result = chatRepository.sendMessage(
                toUserId = CUSTOMER_SERVICE_USER_ID,
                content = content,
                messageType = 1
            )

            if (result.isSuccess) {
                val data = result.getOrNull()
                Log.d("FeedbackVM", "客服消息发送成功: id=${data?.messageId}")
                // Finds the temporary entry by tempId and gives it the server id and status 1; if
                // the server returns no messageId, the temporary id stays.
                _chatMessages.value = _chatMessages.value.map {
                    if (it.id == tempId) it.copy(id = data?.messageId ?: it.id, status = 1) else it
                }
            } else {
                Log.e("FeedbackVM", "客服消息发送失败: ${result.exceptionOrNull()?.message}")
                _chatMessages.value = _chatMessages.value.map {
                    // Marks the entry failed by renaming it, for example "cs_temp_123" to
                    // "cs_temp_123_failed", with status 0.
                    if (it.id == tempId) it.copy(id = "${tempId}_failed", status = 0) else it
                }
            }
        }
    }

    /**
     * 上传图片并发送给客服
     * @param imageBytes 图片字节数组
     */
    fun uploadAndSendChatImage(imageBytes: ByteArray) {
        viewModelScope.launch {
            try {
                // NO_WRAP produces a single-line Base64 string with no line breaks.
                val base64Image = android.util.Base64.encodeToString(
                    imageBytes,
                    android.util.Base64.NO_WRAP
                )

                Log.d("FeedbackVM", "上传客服聊天图片, size=${imageBytes.size}")

                // 创建临时消息立即显示
                val currentUserId = _currentUserId.value
                // The "cs_img_" prefix keeps image entries apart from text entries created by
                // sendChatMessage.
                val tempId = "cs_img_${System.currentTimeMillis()}"

                // imageBase64 holds the Base64 image data itself, the same string passed to
                // sendMessage.
                val tempMessage = ChatMessage(
                    id = tempId,
                    fromUserId = currentUserId,
                    toUserId = CUSTOMER_SERVICE_USER_ID,
                    content = "[图片]",
                    messageType = 2,
                    imageBase64 = base64Image,
                    audioUrl = null,
                    audioDuration = null,
                    status = 0,
                    createdAt = System.currentTimeMillis()
                )

                val currentList = _chatMessages.value.toMutableList()
                currentList.add(tempMessage)
                _chatMessages.value = currentList

                val result = chatRepository.sendMessage(
                    toUserId = CUSTOMER_SERVICE_USER_ID,
                    content = "[图片]",
                    messageType = 2,
                    imageBase64 = base64Image
                )

                // Updates the entry the same way as text sends, using tempId to find it.
                if (result.isSuccess) {
                    val data = result.getOrNull()
                    _chatMessages.value = _chatMessages.value.map {
                        if (it.id == tempId) it.copy(id = data?.messageId ?: it.id, status = 1) else it
                    }
                } else {
                    _chatMessages.value = _chatMessages.value.map {
                        if (it.id == tempId) it.copy(id = "${tempId}_failed", status = 0) else it
                    }
                }
            } catch (e: Exception) {
                Log.e("FeedbackVM", "发送客服图片异常", e)
            }
        }
    }
}
