/*
 * Request body carrying a message id, serialized by Gson as message_id.
 */
package com.teltera.net.data.remote

import com.google.gson.annotations.SerializedName

data class RecallMessageRequest(
    @SerializedName("message_id") val messageId: String
)
