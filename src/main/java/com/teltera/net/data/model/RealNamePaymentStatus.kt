package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 实名认证支付状态（paid/order_no/paid_time/cost_coin）
 */
data class RealNamePaymentStatus(
    @SerializedName("paid") val paid: Boolean = false,
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("paid_time") val paidTime: String? = null,
    @SerializedName("cost_coin") val costCoin: Int? = null
)
