package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Send message request
 */
data class SendMessageRequest(
    @SerializedName("to_user_id")
    val toUserId: Long,
    @SerializedName("content")
    val content: String,
    @SerializedName("message_type")
    val messageType: Int = 1,
    @SerializedName("image_base64")
    val imageBase64: String? = null,
    @SerializedName("audio_url")
    val audioUrl: String? = null,  // 语音文件路径
    @SerializedName("audio_duration")
    val audioDuration: Int? = null
)
