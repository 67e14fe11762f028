package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Withdraw response
 */
data class WithdrawResponse(
    @SerializedName("cash_balance")
    val cashBalance: Double? = null,
    @SerializedName("coin_balance")
    val coinBalance: Int? = null
)
