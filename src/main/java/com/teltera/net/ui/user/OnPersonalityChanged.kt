/*
 * Personality callback: passes the held state and the full list it receives to
 * setSelectedPersonality in one call.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnPersonalityChanged(
    private val selectedPersonalityState: MutableState<List<String>>
) : (List<String>) -> Unit {
    override fun invoke(it: List<String>) {
        setSelectedPersonality(selectedPersonalityState, it)
    }
}
