/*
 * Shows a clear icon button that resets the view model's search keyword to empty through
 * ClearSearchAction.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ClearSearchIcon(
    private val searchKeyword: State<String>,
    private val viewModel: AllMembersViewModel,
) {
    @Composable
    operator fun invoke() {
        // The clear button is only shown while there is a keyword to clear.
        if (searchKeyword.value.length > 0) {
            // Reading searchKeyword.value during composition makes the button appear and disappear
            // as that state changes, and a new action object is built on each recomposition.
            IconButton(
                onClick = ClearSearchAction(viewModel),
                content = { Icon(Icons.Default.Clear, contentDescription = "清除") },
            )
        }
    }
}
