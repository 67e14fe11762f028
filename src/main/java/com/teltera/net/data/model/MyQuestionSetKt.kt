/*
 * Builds a save request from id, name and items, leaving out both timestamps.
 */
package com.teltera.net.data.model

/**
 * 转为保存套题请求体
 */
fun MyQuestionSet.toSaveRequest(): QuestionSetSaveRequest {
    return QuestionSetSaveRequest(
        id = this.id,
        name = this.name,
        items = this.items
    )
}
