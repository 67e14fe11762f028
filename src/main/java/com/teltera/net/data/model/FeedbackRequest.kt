/*
 * Gson-mapped body for sending feedback; images and contact default to null when omitted.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class FeedbackRequest(
    @SerializedName("content") val content: String,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("contact") val contact: String? = null
)
