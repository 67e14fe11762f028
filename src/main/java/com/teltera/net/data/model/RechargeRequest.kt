package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/** 充值请求 */
data class RechargeRequest(
    @SerializedName("amount") val amount: Double,
    @SerializedName("payment_channel") val paymentChannel: String = "wechat",
    @SerializedName("payment_trade_no") val paymentTradeNo: String? = null,
    @SerializedName("bank_trustee_ref") val bankTrusteeRef: String? = null
)
