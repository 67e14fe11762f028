/*
 * Callback that writes typed text into shared state; input longer than 200 characters is dropped
 * whole, keeping the previous value.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class OptionATextChange(private val optionA: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 200) {
            optionA.value = it
        }
    }
}
