/*
 * Change handler that stores each new text in localMaxAge unchanged, without parsing or range
 * checks.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectMaxAgeChange(
    private val localMaxAge: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        this.localMaxAge.value = value
    }
}
