/*
 * Gson-mapped snapshot of a user's balances: a fractional cash balance plus whole-number coin
 * counts, with separate recharge and free coin fields.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class FinanceAsset(
    @SerializedName("user_id") val userId: Long,
    @SerializedName("cash_balance") val cashBalance: Double,
    @SerializedName("coin_balance") val coinBalance: Int,
    @SerializedName("recharge_coin_balance") val rechargeCoinBalance: Int,
    @SerializedName("free_coin_balance") val freeCoinBalance: Int,
    @SerializedName("update_time") val updateTime: String? = null
)
