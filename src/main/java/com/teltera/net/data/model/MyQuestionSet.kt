/*
 * Models a question set being authored and decides whether it may be saved: it needs a non-blank
 * name, 5 to 20 items, and every item answered.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 出题页完整结构（含 items）
 */
data class MyQuestionSet(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,      // 套题名称
    @SerializedName("items") val items: List<QuestionSetItem>,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("updatedAt") val updatedAt: Long
) {
    /**
     * For example, 4 fully answered items still fail the range check, and an empty list always
     * fails through allAnswered.
     */
    val isValid: Boolean
        get() = name.isNotBlank() &&
                items.size in MIN_ITEMS..MAX_ITEMS &&
                allAnswered

    // 空列表视为未答完
    val allAnswered: Boolean
        get() = items.isNotEmpty() && items.all { !it.answer.isNullOrBlank() }

    companion object {
        const val MIN_ITEMS = 5
        const val MAX_ITEMS = 20
    }
}
