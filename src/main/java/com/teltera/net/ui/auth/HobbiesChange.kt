/*
 * Callback that passes the whole new hobbies list, as given, with its state to setHobbies.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class HobbiesChange(private val selectedHobbies: MutableState<List<String>>) : (List<String>) -> Unit {
    override fun invoke(it: List<String>) {
        setHobbies(selectedHobbies, it)
    }
}
