package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 题集保存请求（后端契约：id/name/items）
 */
data class QuestionSetSaveRequest(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("items") val items: List<QuestionSetItem>
)
