package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Response from batch send invitations
 */
data class MatchGroupSendResponse(
    @SerializedName("match_ids")
    val matchIds: List<Long> = emptyList(),
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("price_per_person")
    val pricePerPerson: Int = 0,
    @SerializedName("min_charge")
    val minCharge: Int = 0,
    @SerializedName("base_count")
    val baseCount: Int = 0,
    @SerializedName("total_cost")
    val totalCost: Int = 0,
    @SerializedName("coin_balance")
    val coinBalance: Int = 0,
    @SerializedName("target_count")
    val targetCount: Int = 0,
    @SerializedName("question_count")
    val questionCount: Int = 0,
    @SerializedName("total_invitations")
    val totalInvitations: Int = 0,
)
