package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 答题结果（匹配度分数与每题对错）
 */
data class MatchInvitationResult(
    @SerializedName("score") val score: Double,
    @SerializedName("details") val details: List<MatchAnswerDetail>? = null
)
