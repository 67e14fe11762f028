package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * WebSocket 消息
 */
@Serializable
data class WebSocketMessage(
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: JsonElement? = null,
    val messageId: String? = null,
    val id: String? = null,
    val messageTitle: String? = null,
    val content: String? = null,
    val fromUserId: Long? = null,
    val toUserId: Long? = null,
    val messageType: Int? = null,
    val messageTypeCode: Int? = null,
    val imageBase64: String? = null,
    val audioUrl: String? = null,
    val audioDuration: Int? = null,
    val createdAt: Long? = null
)
