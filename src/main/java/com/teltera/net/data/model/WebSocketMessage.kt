package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * WebSocket 消息
 */
data class WebSocketMessage(
    @SerializedName("type") val type: String,
    @SerializedName("data") val data: Any
)
