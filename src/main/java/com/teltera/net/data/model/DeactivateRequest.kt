package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 注销请求 - 需要发送短信验证码后验证
 */
data class DeactivateRequest(
    @SerializedName("sms_code") val smsCode: String
)
