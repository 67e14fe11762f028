/*
 * Gson-mapped body for forwarding a post; content may be null.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class ForwardPostRequest(
    @SerializedName("content") val content: String?
)
