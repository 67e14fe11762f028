/*
 * Writes each new contact text straight into the shared state, with no checks.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class ContactTextChange(private val contactText: MutableState<String>) : 
    Function1<String, Unit> {
    override fun invoke(it: String) {
        contactText.value = it
    }
}
