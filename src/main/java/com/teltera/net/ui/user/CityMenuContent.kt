/*
 * Renders one dropdown menu item per city name. Clicking an item first passes that name to the
 * selection callback, then collapses the menu by clearing the shared expanded flag.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CityMenuContent(
    private val cityList: List<String>,
    private val onCitySelected: (String) -> Unit,
    private val cityExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Items follow list order, and an empty list yields an empty menu.
        cityList.forEach { cityName ->
            DropdownMenuItem(
                text = { Text(cityName) },
                onClick = {
                    onCitySelected(cityName)
                    cityExpanded.value = false
                }
            )
        }
    }
}
