/*
 * Emits two tabs whose selection follows the tab index held in State. Clicking a tab asks the view
 * model to select index 0 or 1.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class MyMatchTabs(
    private val currentTab: State<Int>,
    private val viewModel: MyMatchViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the values 0 and 1 highlight a tab, and any other index leaves both tabs
        // unselected.
        Tab(
            selected = currentTab.value == 0,
            onClick = SelectFirstTab(viewModel),
            text = { Text("我的报名") },
        )
        Tab(
            selected = currentTab.value == 1,
            onClick = SelectSecondTab(viewModel),
            text = { Text("报名我的") },
        )
    }
}
