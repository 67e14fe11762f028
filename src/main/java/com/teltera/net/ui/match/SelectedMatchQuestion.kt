/*
 * Holds one chosen match question with its three options, source, pending flag and optional
 * answer.
 */
package com.teltera.net.ui.match

data class SelectedMatchQuestion(
    val questionId: Int,
    val question: String,
    val optionA: String,
    val optionB: String,
    val optionC: String,
    val source: String = "system",
    val pendingApproval: Boolean = false,
    val answer: String? = null,
)
