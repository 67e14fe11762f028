package com.teltera.net.ui.match

import com.teltera.net.data.model.QuestionSetItem

/**
 * pendingApproval is always false for items loaded from a saved set.
 */
fun QuestionSetItem.toSelectedMatchQuestion(): SelectedMatchQuestion =
    SelectedMatchQuestion(
        questionId = questionId,
        question = question,
        optionA = optionA,
        optionB = optionB,
        optionC = optionC,
        source = source,
        pendingApproval = false,
        answer = answer,
    )

/**
 * pendingApproval is dropped, so a round trip through QuestionSetItem resets it to false.
 */
fun SelectedMatchQuestion.toQuestionSetItem(): QuestionSetItem =
    QuestionSetItem(
        questionId = questionId,
        question = question,
        optionA = optionA,
        optionB = optionB,
        optionC = optionC,
        source = source,
        answer = answer,
    )
