package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发送的题目（source: "system" 或自定义，answer: "a"/"b"/"c"）
 */
data class MatchSendQuestion(
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("source") val source: String,
    @SerializedName("answer") val answer: String,
    @SerializedName("question") val question: String,
    @SerializedName("option_a") val optionA: String,
    @SerializedName("option_b") val optionB: String,
    @SerializedName("option_c") val optionC: String
)
