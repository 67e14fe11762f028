package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * Single choice: picking a different option replaces the previous one, and empty means none.
 */
internal class MaritalStatusOptionToggle(
    private val option: String,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Choosing the already selected option clears the selection.
        localMaritalStatus.value =
            if (localMaritalStatus.value == option) "" else option
    }
}
