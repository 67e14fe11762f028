package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 可选出生年份列表。
 */
data class BirthYearResponse(
    @SerializedName("years") val years: List<Int>,
)
