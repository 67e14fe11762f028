package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户通知设置
 */
data class NotificationSettings(
    // 极速匹配
    @SerializedName("speed_match") val speedMatch: Boolean? = null,
    // 财务行为
    @SerializedName("finance") val finance: Boolean? = null,
    // 解答反馈
    @SerializedName("feedback") val feedback: Boolean? = null
)
