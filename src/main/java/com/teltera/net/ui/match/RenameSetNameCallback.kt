/*
 * A callable object that writes every string it receives into the given Compose MutableState.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

class RenameSetNameCallback(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nameState.value = value
    }
}
