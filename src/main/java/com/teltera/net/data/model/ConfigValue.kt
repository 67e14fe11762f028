package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

// 配置相关模型

/**
 * 配置值包装
 */
data class ConfigValue(
    @SerializedName("value") val value: Any? = null
)
