package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each item in batch answer request
 */
data class MatchInvitationAnswerItem(
    @SerializedName("question_id")
    val questionId: Int,
    @SerializedName("selected_option")
    val selectedOption: String,
)
