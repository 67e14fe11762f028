package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提现请求
 */
data class WithdrawRequest(
    @SerializedName("amount") val amount: Double
)
