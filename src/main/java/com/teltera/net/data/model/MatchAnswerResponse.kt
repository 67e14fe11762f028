package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提交答案响应
 */
data class MatchAnswerResponse(
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("selected_option") val selectedOption: String,
    @SerializedName("is_correct") val isCorrect: Boolean
)
