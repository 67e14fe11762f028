/*
 * Toggle for one marital status option: clicking the current selection sets ""; clicking any other
 * option replaces the choice with it.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectMaritalStatusOption(
    private val option: String,
    private val localMaritalStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val old = localMaritalStatus.value
        localMaritalStatus.value = if (old == option) "" else option
    }
}
