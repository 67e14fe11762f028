package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 比赛分类
 */
data class MatchCategory(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    @SerializedName("question_count") val questionCount: Int = 0
)
