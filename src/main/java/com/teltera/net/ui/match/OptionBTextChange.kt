/*
 * Callback that writes typed text into shared state; input over 200 characters is ignored, so the
 * earlier value stays.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class OptionBTextChange(private val optionB: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 200) {
            optionB.value = it
        }
    }
}
