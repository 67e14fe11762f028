package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 分类统计
 */
data class MatchCategoryStats(
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("total") val total: Int,
    @SerializedName("answered") val answered: Int,
    @SerializedName("correct") val correct: Int
)
