package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 下拉选项（value 可能是数字或字符串，Gson 把数字读成 Double）
 */
data class OptionItem(
    @SerializedName("value") val value: Any?,
    @SerializedName("label") val label: String
)
