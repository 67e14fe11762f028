package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Report reasons response
 */
data class ReportReasonsResponse(
    @SerializedName("reasons")
    val reasons: List<String>
)
