package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 发布动态请求体：content 必填；images 可空。
 */
data class PublishPostRequest(
    @SerializedName("content")
    val content: String,
    @SerializedName("images")
    val images: List<String>?
)
