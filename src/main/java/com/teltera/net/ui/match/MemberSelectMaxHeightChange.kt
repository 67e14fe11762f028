/*
 * Change handler that stores each new text in localMaxHeight unchanged, without parsing or range
 * checks.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectMaxHeightChange(
    private val localMaxHeight: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        this.localMaxHeight.value = value
    }
}
