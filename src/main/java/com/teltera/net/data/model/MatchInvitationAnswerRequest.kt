package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for batch answering questions
 */
data class MatchInvitationAnswerRequest(
    @SerializedName("answers")
    val answers: List<MatchInvitationAnswerItem>,
)
