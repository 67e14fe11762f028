package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 微信检查绑定请求
 */
data class WeChatCheckBindRequest(
    @SerializedName("code") val code: String
)
