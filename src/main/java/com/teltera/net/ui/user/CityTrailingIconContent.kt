/*
 * Draws the standard exposed-dropdown arrow icon for the city field. It reads the shared expanded
 * flag, so the icon reflects whether the menu is open.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CityTrailingIconContent(
    private val cityExpanded: MutableState<Boolean>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() = ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityExpanded.value)
}
