/*
 * Builds an item click handler that reports the year first, then closes the menu by writing false.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

fun BirthYearSelectorYearItem(
    onYearSelected: (Int) -> Unit,
    year: Int,
    expandedState: MutableState<Boolean>,
): () -> Unit {
    return {
        onYearSelected(year)
        writeBirthYearSelectorExpanded(expandedState, false)
    }
}
