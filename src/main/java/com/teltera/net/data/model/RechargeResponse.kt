package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Recharge response
 */
data class RechargeResponse(
    @SerializedName("order_no")
    val orderNo: String? = null,
    @SerializedName("amount")
    val amount: Double = 0.0,
    @SerializedName("coin_amount")
    val coinAmount: Int = 0,
    @SerializedName("coin_balance")
    val coinBalance: Int = 0,
    @SerializedName("cash_balance")
    val cashBalance: Double? = null
)
