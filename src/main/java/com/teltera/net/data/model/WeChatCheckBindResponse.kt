/*
 * Holds the server's reply to a WeChat bind check, with an optional token, user, openid and
 * message, where missing optional fields default to null or false.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 微信检查绑定响应
 * bound 表示是否已绑定
 */
data class WeChatCheckBindResponse(
    @SerializedName("bound") val bound: Boolean,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: User? = null,
    @SerializedName("duplicate_login") val duplicateLogin: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("openid") val openid: String? = null
) {
    /**
     * Uses access_token when present and falls back to token only if it is null, so the result is
     * null only when both are absent.
     */
    val effectiveToken: String? get() = accessToken ?: token
}
