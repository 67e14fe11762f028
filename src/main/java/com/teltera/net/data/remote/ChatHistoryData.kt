/*
 * Holds one page of chat history, mapped from the JSON keys named in the annotations, plus
 * recalled message ids; items returns the same messages list.
 */
package com.teltera.net.data.remote

import com.google.gson.annotations.SerializedName
import com.teltera.net.data.model.ChatMessage

data class ChatHistoryData(
    @SerializedName("messages") val messages: List<ChatMessage>,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 50,
    @SerializedName("partner_id") val partnerId: Long = 0,
    @SerializedName("recalled_message_ids") val recalledMessageIds: List<String>? = null
) {
    /** 兼容别名 */
    val items: List<ChatMessage> get() = messages
}
