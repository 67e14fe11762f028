package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 系统通知
 */
data class SystemNotification(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("content") val content: String,
    @SerializedName("type") val type: String?,
    @SerializedName("is_read") val isRead: Boolean,
    @SerializedName("create_time") val createTime: Long
)
