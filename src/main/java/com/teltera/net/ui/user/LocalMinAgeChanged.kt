/*
 * Stores each edited string in the local min-age state as is, with no validation.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class LocalMinAgeChanged(private val localMinAge: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        localMinAge.value = it
    }
}
