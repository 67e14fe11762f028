package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 微信登录请求（手机号 + 短信验证码，可携带 openid/code）
 */
data class WeChatLoginRequest(
    @SerializedName("code") val code: String? = null,
    @SerializedName("openid") val openid: String? = null,
    @SerializedName("phone") val phone: String,
    @SerializedName("sms_code") val smsCode: String
)
