package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Question in a match invitation, with three options
 */
data class MatchInvitationQuestion(
    @SerializedName("id")
    val id: Int,
    @SerializedName("question")
    val question: String,
    @SerializedName("option_a")
    val optionA: String,
    @SerializedName("option_b")
    val optionB: String,
    @SerializedName("option_c")
    val optionC: String,
)
