/*
 * Gson-mapped login reply with two possible token fields, the user, a duplicate-login flag and a
 * message.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("token") val token: String?,
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("user") val user: User?,
    @SerializedName("duplicate_login") val duplicateLogin: Boolean = false,
    @SerializedName("message") val message: String? = null
) {
    /**
     * Prefers accessToken, using token only when accessToken is null.
     */
    val effectiveToken: String? get() = accessToken ?: token
}
