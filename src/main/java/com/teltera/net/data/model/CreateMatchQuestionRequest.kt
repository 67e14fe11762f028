package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发布出题
 * correct_answer 可传 null
 */
data class CreateMatchQuestionRequest(
    @SerializedName("category_id") val categoryId: Int,
    @SerializedName("question") val question: String,
    @SerializedName("option_a") val optionA: String,
    @SerializedName("option_b") val optionB: String,
    @SerializedName("option_c") val optionC: String,
    @SerializedName("correct_answer") val correctAnswer: String? = null
)
