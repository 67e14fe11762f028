package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Register request
 */
data class RegisterRequest(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("sms_code")
    val smsCode: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null
)
