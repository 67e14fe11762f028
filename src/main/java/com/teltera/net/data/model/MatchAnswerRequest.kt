package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提交答案请求
 */
data class MatchAnswerRequest(
    @SerializedName("question_id") val questionId: Int,
    @SerializedName("selected_option") val selectedOption: String
)
