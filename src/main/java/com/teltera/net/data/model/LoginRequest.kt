/*
 * Gson-mapped login body: phone is required, while password and verification_code are both
 * nullable.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("phone") val phone: String,
    @SerializedName("password") val password: String?,
    @SerializedName("verification_code") val verification_code: String?
)
