/*
 * Gson-mapped feedback reply holding a numeric id and a message.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class FeedbackResponse(
    @SerializedName("id") val id: Long,
    @SerializedName("message") val message: String
)
