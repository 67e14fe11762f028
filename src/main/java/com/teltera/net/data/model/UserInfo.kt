package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
data class UserInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("avatar") val avatar: String?
)
