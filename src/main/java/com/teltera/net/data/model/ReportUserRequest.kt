package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Report user request
 */
data class ReportUserRequest(
    @SerializedName("reason")
    val reason: String,
    @SerializedName("description")
    val description: String? = null
)
