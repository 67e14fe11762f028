/*
 * A text-change callback that passes each new string, together with the description state holder,
 * to setReportDialogDescription.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class SetDescriptionAction(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setReportDialogDescription(description, it)
    }
}
