/*
 * Holds a post's id plus its nullable content and author, mapped from JSON by Gson.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class OriginalPostBrief(
    @SerializedName("id") val id: Long,
    @SerializedName("content") val content: String?,
    @SerializedName("author") val author: AuthorInfo?
)
