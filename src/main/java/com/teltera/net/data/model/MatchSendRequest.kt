package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发送速配题给一位用户
 */
data class MatchSendRequest(
    @SerializedName("target_user_id") val targetUserId: Long,
    @SerializedName("set_id") val sourceSetId: String? = null,
    @SerializedName("questions") val questions: List<MatchSendQuestion>
)
