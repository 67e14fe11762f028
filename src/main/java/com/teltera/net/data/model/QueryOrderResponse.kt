package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 订单状态查询响应
 */
data class QueryOrderResponse(

    /** 系统订单号 */
    @SerializedName("order_no") val orderNo: String = "",

    /** 订单状态 */
    @SerializedName("status") val status: String = "",

    /** 金额 */
    @SerializedName("amount") val amount: Double = 0.0,

    /** 获得的币数量 */
    @SerializedName("coin_amount") val coinAmount: Int = 0
)
