package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 动态举报类型列表：types 为后端返回的可用举报类型。
 */
data class PostReportTypesResponse(
    @SerializedName("types") val types: List<String>
)
