/*
 * Draws the standard exposed-dropdown arrow icon and passes it whatever
 * readBirthYearSelectorExpanded returns for the shared state, so the arrow shows the menu as open
 * or closed.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BirthYearSelectorTrailingIcon(expandedState: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(readBirthYearSelectorExpanded(expandedState))
}
