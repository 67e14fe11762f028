package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 创建认证请求模型。
 */
data class CertifyRequest(
    @SerializedName("real_name") val realName: String,
    @SerializedName("id_card") val idCard: String,
    @SerializedName("meta_info") val metaInfo: String = ""
)
