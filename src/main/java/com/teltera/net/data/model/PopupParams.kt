/*
 * Carries a question, three options, the correct answer and a category id, each bound to a
 * snake_case JSON key.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable and default to null.
 */
data class PopupParams(
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("question") val question: String? = null,
    @SerializedName("option_a") val optionA: String? = null,
    @SerializedName("option_b") val optionB: String? = null,
    @SerializedName("option_c") val optionC: String? = null,
    @SerializedName("correct_answer") val correctAnswer: String? = null
)
