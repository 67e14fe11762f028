package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 修改密码请求。
 * 支持原密码 / 验证码两种验证方式。
 */
data class ChangePasswordRequest(
    @SerializedName("old_password") val oldPassword: String? = null,
    @SerializedName("verification_code") val verificationCode: String? = null,
    @SerializedName("new_password") val newPassword: String,
)
