package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 实名认证请求体
 */
data class RealNameAuthRequest(
    @SerializedName("idCardFront")
    val idCardFront: String,
    @SerializedName("idCardBack")
    val idCardBack: String,
    @SerializedName("facePhoto")
    val facePhoto: String
)
