/*
 * Change handler that stores each new text in localMinAge unchanged, without parsing or range
 * checks.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectMinAgeChange(
    private val localMinAge: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        this.localMinAge.value = value
    }
}
