package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 作者信息（内嵌对象）。
 * 对应字段: id, nickname, avatar, is_verified
 */
data class AuthorInfo(
    @SerializedName("id") val id: Long,
    @SerializedName("nickname") val nickname: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("is_verified") val isVerified: Boolean = false
)
