package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 创建认证响应模型。
 * 返回认证 ID 和验证 URL。
 */
data class CertifyIdResponse(
    @SerializedName("certify_id") val certifyId: String,
    @SerializedName("verify_url") val verifyUrl: String = ""
)
