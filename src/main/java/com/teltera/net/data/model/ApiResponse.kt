/*
 * Generic envelope for server replies with the payload in data; effectiveMessage falls back to
 * detail when message is null or empty.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("detail") val detail: String?,
    @SerializedName("data") val data: T
) {
    // 获取有效的错误信息（优先 message，再 detail）
    val effectiveMessage: String?
        get() = if (!message.isNullOrEmpty()) message else detail
}
