package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 对战计次统计
 */
data class MatchStats(
    @SerializedName("total_questions") val totalQuestions: Int = 0,
    @SerializedName("answered") val answered: Int = 0,
    @SerializedName("correct") val correct: Int = 0,
    @SerializedName("accuracy") val accuracy: Double = 0.0,
    @SerializedName("category_stats") val categoryStats: List<MatchCategoryStats> = emptyList()
)
