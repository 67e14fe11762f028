/*
 * Callback that forwards each text change, with no length limit, and its state to setInterests.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class InterestsChange(private val interestsText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setInterests(interestsText, it)
    }
}
