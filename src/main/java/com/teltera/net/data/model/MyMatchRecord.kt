package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 我的对战记录
 */
data class MyMatchRecord(
    @SerializedName("id") val id: Long,
    @SerializedName("target_user_id") val targetUserId: Long,
    @SerializedName("target_user_name") val targetUserName: String?,
    @SerializedName("target_user_avatar") val targetUserAvatar: String?,
    @SerializedName("question_count") val questionCount: Int,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("result") val result: MatchInvitationResult? = null,
    @SerializedName("questions") val questions: List<MatchInvitationQuestion>? = null
)
