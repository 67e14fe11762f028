/*
 * Renders one dropdown menu item per province name. Clicking an item passes that name to the
 * selection callback, then collapses the menu through the shared expanded flag.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProvinceMenuContent(
    private val provinceList: List<String>,
    private val onProvinceSelected: (String) -> Unit,
    private val provinceExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Item order matches the list, and an empty list gives no items.
        provinceList.forEach { provinceName ->
            DropdownMenuItem(
                text = { Text(provinceName) },
                onClick = {
                    onProvinceSelected(provinceName)
                    provinceExpanded.value = false
                }
            )
        }
    }
}
