package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * SMS code request
 */
data class SmsCodeRequest(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("type")
    val type: String = "register"
)
