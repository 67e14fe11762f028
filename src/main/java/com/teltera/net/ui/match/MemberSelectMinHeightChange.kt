/*
 * Change handler that stores each new text in localMinHeight unchanged, without parsing or range
 * checks.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectMinHeightChange(
    private val localMinHeight: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        this.localMinHeight.value = value
    }
}
