package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 创建订单请求
 */
data class CreateOrderRequest(
    @SerializedName("amount") val amount: Double,
    @SerializedName("description") val description: String = "速配交友金币充值",
    @SerializedName("order_type") val orderType: String = "recharge"
)
