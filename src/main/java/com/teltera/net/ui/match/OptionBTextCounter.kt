/*
 * Displays length of the shared text as "n/200"; it recomposes whenever the state value changes.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun OptionBTextCounter(optionB: MutableState<String>) {
    Text(text = "${optionB.value.length}/200")
}
