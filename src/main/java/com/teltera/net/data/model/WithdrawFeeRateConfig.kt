package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 提现手续费费率配置
 */
data class WithdrawFeeRateConfig(
    @SerializedName("rate") val rate: Double = 0.0,
    @SerializedName("description") val description: String? = null
)
