package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 系统问题（三个选项）
 */
data class MatchQuestion(
    @SerializedName("id")
    val id: Int,
    @SerializedName("question")
    val question: String,
    @SerializedName("option_a")
    val optionA: String,
    @SerializedName("option_b")
    val optionB: String,
    @SerializedName("option_c")
    val optionC: String,
)
