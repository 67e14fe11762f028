/*
 * Writes the checkbox's new checked value into the agreement state shared with the caller.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class AgreementCheckedHandler(
    private val agreementChecked: MutableState<Boolean>,
) {
    operator fun invoke(it: Boolean) {
        agreementChecked.value = it
    }
}
