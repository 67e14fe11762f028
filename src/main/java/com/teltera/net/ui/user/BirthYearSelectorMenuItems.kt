/*
 * Renders one dropdown item per entry of yearsList, in list order. Each item shows its year label
 * and, on click, reports that year and then collapses the menu through the shared expanded state.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ColumnScope.BirthYearSelectorMenuItems(
    yearsList: List<Int>,
    onYearSelected: (Int) -> Unit,
    expandedState: MutableState<Boolean>,
) {
    for (year in yearsList) {
        DropdownMenuItem(
            text = { BirthYearSelectorYearText(year) },
            onClick = remember(onYearSelected, year) { BirthYearSelectorYearItem(onYearSelected, year, expandedState) },
        )
    }
}
