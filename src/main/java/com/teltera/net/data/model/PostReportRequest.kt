/*
 * Holds a post report's reason and optional description, as JSON keys reason and description.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PostReportRequest(
    @SerializedName("reason")
    val reason: String,           // 举报原因
    @SerializedName("description")
    val description: String? = null  // 详细描述
)
