/*
 * Callback that passes text to setOccupation only while its length is at most 100 characters, so
 * longer input is ignored.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class OccupationChange(private val occupationText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 100) {
            setOccupation(occupationText, it)
        }
    }
}
