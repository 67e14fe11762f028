/*
 * Renders the question text length against 200; reading the state value makes it refresh after
 * each accepted change.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun QuestionTextCounter(questionText: MutableState<String>) {
    Text(text = "${questionText.value.length}/200")
}
