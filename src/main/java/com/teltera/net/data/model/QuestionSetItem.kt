package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 题集详情项（后端契约）
 */
data class QuestionSetItem(
    @SerializedName("questionId") val questionId: Int,
    @SerializedName("question") val question: String,
    @SerializedName("optionA") val optionA: String,
    @SerializedName("optionB") val optionB: String,
    @SerializedName("optionC") val optionC: String,
    @SerializedName("source") val source: String = "system",
    @SerializedName("answer") val answer: String? = null
)
