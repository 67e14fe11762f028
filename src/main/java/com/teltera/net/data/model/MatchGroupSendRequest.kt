package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发送比赛题给指定用户
 */
data class MatchGroupSendRequest(
    @SerializedName("target_user_ids") val targetUserIds: List<Long>,
    @SerializedName("set_id") val setId: String? = null,
    @SerializedName("questions") val questions: List<MatchSendQuestion>
)
