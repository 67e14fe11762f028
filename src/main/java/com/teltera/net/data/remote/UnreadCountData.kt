/*
 * Gson maps the JSON unread_count field onto an Int count.
 */
package com.teltera.net.data.remote

import com.google.gson.annotations.SerializedName

data class UnreadCountData(
    @SerializedName("unread_count") val unreadCount: Int
)
