/*
 * Education callback: hands the held state and the string, null included, to setSelectedEducation.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnEducationSelected(
    private val selectedEducationState: MutableState<String?>
) : (String?) -> Unit {
    override fun invoke(s: String?) {
        setSelectedEducation(selectedEducationState, s)
    }
}
