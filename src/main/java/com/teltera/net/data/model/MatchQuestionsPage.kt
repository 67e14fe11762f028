package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 问题列表
 */
data class MatchQuestionsPage(
    @SerializedName("questions") val questions: List<MatchQuestion> = emptyList()
)
