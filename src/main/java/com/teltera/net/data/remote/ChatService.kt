package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.ChatUser
import com.teltera.net.data.model.ImageUploadResponse
import com.teltera.net.data.model.PageResponse
import com.teltera.net.data.model.SendMessageRequest
import com.teltera.net.data.model.SendMessageResponse
import com.teltera.net.data.model.SystemNotification
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 聊天相关API服务 - 对应后端 /api/chat 和 /api/system 接口
 */
interface ChatService {

    /** 发送消息 */
    @POST("/api/chat/send")
    suspend fun sendMessage(
        @Body request: SendMessageRequest
    ): ApiResponse<SendMessageResponse>

    /** 获取聊天历史（后端：/api/chat/history?partner_id=xxx） */
    @GET("/api/chat/history")
    suspend fun getChatHistory(
        @Query("partner_id") partnerId: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50
    ): ApiResponse<ChatHistoryData>

    /** 获取最近聊天列表（后端：/api/chat/recent?limit=xxx） */
    @GET("/api/chat/recent")
    suspend fun getRecentChats(
        @Query("limit") limit: Int = 20
    ): ApiResponse<List<ChatUser>>

    /** 标记某人消息为已读（后端：POST /api/chat/mark-read?sender_id=xxx） */
    @POST("/api/chat/mark-read")
    suspend fun markAsRead(
        @Query("sender_id") senderId: Long
    ): ApiResponse<Boolean>

    /** 撤回消息 */
    @POST("/api/chat/recall")
    suspend fun recallMessage(
        @Body request: RecallMessageRequest
    ): ApiResponse<RecallMessageResponse>

    /** 上传聊天图片 */
    @Multipart
    @POST("/api/upload/images")
    suspend fun uploadChatImage(
        @Part file: MultipartBody.Part
    ): ApiResponse<ImageUploadResponse>

    /** 上传语音文件 */
    @Multipart
    @POST("/api/chat/upload-audio")
    suspend fun uploadAudio(
        @Part file: MultipartBody.Part
    ): ApiResponse<AudioUploadResponse>

    // ========== 对话/通知管理 ==========

    /** 删除会话 */
    @DELETE("/api/chat/conversation/{partnerId}")
    suspend fun deleteConversation(
        @Path("partnerId") partnerId: Long
    ): ApiResponse<Map<String, Int>>

    /** 获取系统通知列表（后端：/api/system/notifications） */
    @GET("/api/system/notifications")
    suspend fun getSystemNotifications(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ApiResponse<PageResponse<SystemNotification>>

    /** 获取未读通知数量 */
    @GET("/api/system/notifications/unread-count")
    suspend fun getUnreadNotificationCount(): ApiResponse<UnreadCountData>

    /** 标记单条通知已读 */
    @PUT("/api/system/notifications/{notificationId}/read")
    suspend fun markNotificationRead(
        @Path("notificationId") notificationId: Long
    ): ApiResponse<Boolean>

    /** 标记所有通知已读 */
    @PUT("/api/system/notifications/read-all")
    suspend fun markAllNotificationsRead(): ApiResponse<Boolean>

    /** 删除通知 */
    @DELETE("/api/system/notifications/{notificationId}")
    suspend fun deleteNotification(
        @Path("notificationId") notificationId: Long
    ): ApiResponse<Boolean>
}
