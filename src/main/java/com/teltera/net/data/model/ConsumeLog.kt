package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 消费记录
 */
data class ConsumeLog(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("consume_type")
    val consumeType: String? = null,
    @SerializedName("target_id")
    val targetId: Int? = null,
    @SerializedName("target_desc")
    val targetDesc: String? = null,
    @SerializedName("cost_coin")
    val costCoin: Int = 0,
    @SerializedName("recharge_coin_used")
    val rechargeCoinUsed: Int = 0,
    @SerializedName("free_coin_used")
    val freeCoinUsed: Int = 0,
    @SerializedName("cash_transfer")
    val cashTransfer: Double = 0.0,
    @SerializedName("create_time")
    val createTime: String? = null
)
