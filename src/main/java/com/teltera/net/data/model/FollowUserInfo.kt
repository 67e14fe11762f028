/*
 * Gson-mapped summary of a followed or following user's public profile.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * All fields except userId and followedAt are nullable; followedAt defaults to 0.
 */
data class FollowUserInfo(
    @SerializedName("user_id")
    val userId: Long,
    @SerializedName("nickname")
    val nickname: String?,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("gender")
    val gender: Int?,
    @SerializedName("age")
    val age: Int?,
    @SerializedName("province")
    val province: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("followed_at")
    val followedAt: Long = 0
)
