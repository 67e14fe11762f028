package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 创建订单响应（订单创建成功后返回包含支付参数）
 */
data class CreateOrderResponse(
    @SerializedName("order_no") val orderNo: String = "",
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("coin_amount") val coinAmount: Int = 0,
    @SerializedName("prepay_id") val prepayId: String = "",
    @SerializedName("pay_params") val payParams: PayParams? = null
)
