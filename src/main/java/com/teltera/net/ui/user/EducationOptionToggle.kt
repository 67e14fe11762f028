package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

/**
 * Single choice: picking a different option replaces the current one.
 */
internal class EducationOptionToggle(
    private val option: String,
    private val localEducation: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Choosing the already selected option clears the selection.
        localEducation.value = if (localEducation.value == option) "" else option
    }
}
