package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 标记消息已读的回执
 */
data class ReadReceipt(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("status") val status: Int
)
