/*
 * Text-change callback that passes each new description string, along with the held state, to
 * reportDialogSetDescription.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.MutableState

@Suppress("FunctionName")
internal class ReportDescriptionChangeAction(
    private val descriptionState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) = reportDialogSetDescription(descriptionState, it)
}
