package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 删除推送 Token 请求
 */
data class PushTokenDeleteRequest(
    /** 平台标识 */
    val platform: String,

    /** 设备 ID（可选） */
    @SerializedName("device_id") val deviceId: String? = null
)
