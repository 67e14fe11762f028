package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 活体验证请求（提交 CertifyId）
 */
data class VerifyRealNameRequest(
    @SerializedName("certify_id") val certifyId: String
)
