package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 群组题价格配置
 */
data class MatchGroupPriceConfig(
    /** 所需金币 */
    @SerializedName("coin_price") val coinPrice: Int = 0,
    /** 描述文案 */
    @SerializedName("description") val description: String? = null
)
