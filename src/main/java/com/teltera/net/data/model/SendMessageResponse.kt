package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Send message response
 */
data class SendMessageResponse(
    @SerializedName("message_id")
    val messageId: String,
    @SerializedName("status")
    val status: Int = 1
)
