/*
 * Gson-mapped reply with a message id and an optional, nullable recalled_at value.
 */
package com.teltera.net.data.remote

import com.google.gson.annotations.SerializedName

data class RecallMessageResponse(
    @SerializedName("message_id") val messageId: String,
    @SerializedName("recalled_at") val recalledAt: Long? = null
)
