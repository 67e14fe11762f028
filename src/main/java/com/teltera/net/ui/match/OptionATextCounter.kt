/*
 * Shows the text length over 200; reading the state value makes it recompose on each accepted
 * edit.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OptionATextCounter(optionA: MutableState<String>) {
    Text(text = "${optionA.value.length}/200")
}
