/*
 * Text-change callback that passes new text and its held state to setAddress, but only when the
 * text is at most 200 characters.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class AddressChange(private val addressText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 200) {
            setAddress(addressText, it)
        }
    }
}
