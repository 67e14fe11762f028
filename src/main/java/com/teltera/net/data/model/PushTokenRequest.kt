package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 注册推送 Token 请求
 */
data class PushTokenRequest(
    /** 平台标识 */
    val platform: String,

    /** 推送 Token */
    val token: String,

    /** 设备 ID（可选） */
    @SerializedName("device_id") val deviceId: String? = null
)
