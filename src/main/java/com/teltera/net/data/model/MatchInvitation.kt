package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Match invitation details
 */
data class MatchInvitation(
    @SerializedName("id")
    val id: Long,
    @SerializedName("from_user_id")
    val fromUserId: Long,
    @SerializedName("from_user_name")
    val fromUserName: String?,
    @SerializedName("from_user_avatar")
    val fromUserAvatar: String?,
    @SerializedName("questions")
    val questions: List<MatchInvitationQuestion>,
    @SerializedName("status")
    val status: String,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("result")
    val result: MatchInvitationResult? = null,
)
