/*
 * A single config entry, where configValue is Any so it holds whatever JSON type the server sends.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class AdminConfigResponse(
    @SerializedName("config_key") val configKey: String? = null,
    @SerializedName("config_value") val configValue: Any? = null,
    @SerializedName("description") val description: String? = null
)
