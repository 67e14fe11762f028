/*
 * Toggle for one education option: if option "X" is already selected, clicking it sets "";
 * otherwise it selects "X", replacing any earlier choice.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class MemberSelectEducationOption(
    private val option: String,
    private val localEducation: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val old = localEducation.value
        localEducation.value = if (old == option) "" else option
    }
}
