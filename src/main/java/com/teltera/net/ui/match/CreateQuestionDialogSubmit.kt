/*
 * Submit callback for the question dialog: it first clears showCoinConfirm, then reads every
 * captured state at call time and passes the values to onCreate in a fixed order.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class CreateQuestionDialogSubmit(
    private val onCreate: (Int, String, String, String, String, String?) -> Unit,
    private val showCoinConfirm: MutableState<Boolean>,
    private val catId: MutableState<Int?>,
    private val questionText: MutableState<String>,
    private val optionA: MutableState<String>,
    private val optionB: MutableState<String>,
    private val optionC: MutableState<String>,
    private val correctAnswer: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showCoinConfirm.value = false
        // Precondition: catId must hold a value before invoking, because !! throws on null; a
        // blank correctAnswer such as "  " is passed as null.
        onCreate(
            catId.value!!,
            questionText.value,
            optionA.value,
            optionB.value,
            optionC.value,
            correctAnswer.value.ifBlank { null },
        )
    }
}
