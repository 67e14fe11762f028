package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/** 充值记录 */
data class RechargeLog(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("coin_amount") val coinAmount: Int = 0,
    @SerializedName("payment_channel") val paymentChannel: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("create_time") val createTime: String? = null
)
