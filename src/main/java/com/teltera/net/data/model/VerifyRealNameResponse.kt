package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 活体验证响应
 */
data class VerifyRealNameResponse(
    @SerializedName("passed") val passed: Boolean,
    @SerializedName("attack_risk") val attackRisk: String = "",
    @SerializedName("score") val score: Float = 0f,
    @SerializedName("retryable") val retryable: Boolean = false,
    /** 结果描述 */
    var backendMessage: String = ""
)
