package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 速配发送结果
 */
data class MatchSendResponse(
    @SerializedName("match_id") val matchId: Long
)
