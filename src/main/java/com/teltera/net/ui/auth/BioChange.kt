/*
 * Callback that forwards every bio text change, with no length check, to setBio.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class BioChange(private val bioText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setBio(bioText, it)
    }
}
