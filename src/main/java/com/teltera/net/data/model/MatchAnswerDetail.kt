package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 答题详情
 */
data class MatchAnswerDetail(
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("selected_option") val selectedOption: String,
    @SerializedName("correct_answer") val correctAnswer: String,
    @SerializedName("is_correct") val isCorrect: Boolean
)
