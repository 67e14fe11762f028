package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 对战计次统计
 */
data class MatchStats(
    @SerializedName("total_questions") val totalQuestions: Int,
    @SerializedName("answered") val answered: Int,
    @SerializedName("correct") val correct: Int,
    @SerializedName("accuracy") val accuracy: Double,
    @SerializedName("category_stats") val categoryStats: List<MatchCategoryStats> = emptyList()
)
